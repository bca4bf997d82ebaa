// Stand-in for MPAndroidChart's Highlight: marks the entry at an x index.
package com.github.mikephil.charting.e;

public class c_2 {

    private final int xIndex;

    public c_2(int xIndex) {
        this.xIndex = xIndex;
    }

    public int getXIndex() {
        return xIndex;
    }
}
