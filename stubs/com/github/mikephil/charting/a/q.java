// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and the gap between them.
package com.github.mikephil.charting.a;

import java.util.ArrayList;

public class q extends DataSet<l> {

    private float sliceSpace;

    public q(ArrayList<l> entries, String label) {
        super(entries, label);
    }

    /** Sets the gap between slices, in degrees. */
    public void a(float space) {
        sliceSpace = space;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
