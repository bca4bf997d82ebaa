// Stand-in for MPAndroidChart's Highlight: marks the entry at an x index of a data set.
package com.github.mikephil.charting.e;

public class c_2 {

    private final int xIndex;
    private final int dataSetIndex;

    public c_2(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
