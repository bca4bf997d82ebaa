// Stand-in for MPAndroidChart's BarData: the x labels and the bar series of a bar chart.
package com.github.mikephil.charting.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<String> xVals;
    private final List<b_2> dataSets;

    public a_2(ArrayList<String> xVals, ArrayList<b_2> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<b_2> getDataSets() {
        return dataSets;
    }
}
