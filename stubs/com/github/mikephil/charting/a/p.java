// Stand-in for MPAndroidChart's PieData: the slice labels and the one slice series of a pie chart.
package com.github.mikephil.charting.a;

import java.util.ArrayList;
import java.util.List;

public class p {

    private final List<String> xVals;
    private final q dataSet;

    public p(ArrayList<String> xVals, q dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public q getDataSet() {
        return dataSet;
    }
}
