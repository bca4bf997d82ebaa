// Stand-in for MPAndroidChart's Entry: one value at an x index.
package com.github.mikephil.charting.a;

public class l {

    private final float value;
    private final int xIndex;

    public l(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
