// Stand-in for MPAndroidChart's Legend: where the chart lists its labels and colours, and the
// spacing between the entries. Until a position is set no legend is drawn.
package com.github.mikephil.charting.e;

public class e {

    /** Where the legend is drawn. */
    public enum b_2 {
        RIGHT_OF_CHART
    }

    /**
     * Null until a(b_2) is called, so no legend is drawn; MPAndroidChart draws its legend by
     * default, below the chart on the left.
     */
    private b_2 position;
    private float xEntrySpace;
    private float yEntrySpace;

    public void a(b_2 position) {
        this.position = position;
    }

    /** Space between a colour square and its label, in dp. */
    public void a(float space) {
        this.xEntrySpace = space;
    }

    /** Space between entries one above the other, in dp. */
    public void b(float space) {
        this.yEntrySpace = space;
    }

    public b_2 getPosition() {
        return position;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
