// Stand-in for MPAndroidChart's BarEntry: the value of one bar at an x index.
package com.github.mikephil.charting.a;

public class c_2 extends l {

    public c_2(float value, int xIndex) {
        super(value, xIndex);
    }
}
