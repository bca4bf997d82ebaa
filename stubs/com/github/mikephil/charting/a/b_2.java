// Stand-in for MPAndroidChart's BarDataSet: one series of bars.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class b_2 extends DataSet<c_2> {

    public b_2(ArrayList<c_2> entries, String label) {
        super(entries, label);
    }
}
