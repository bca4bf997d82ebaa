// Stand-in for MPAndroidChart's XLabels: where a bar chart writes its x labels and how they are spaced.
package com.github.mikephil.charting.e;

public class l {

    /** Where the x labels are drawn. */
    public enum a_2 {
        TOP, BOTTOM
    }

    private a_2 position = a_2.BOTTOM;
    private boolean centerText;
    private int spaceBetweenLabels = 4;

    public void a(a_2 position) {
        this.position = position;
    }

    /** Centres each label under its bar. */
    public void a(boolean center) {
        this.centerText = center;
    }

    /** How many labels are skipped between two drawn ones (0 draws every label). */
    public void a(int space) {
        this.spaceBetweenLabels = Math.max(0, space);
    }

    public a_2 getPosition() {
        return position;
    }

    public boolean isCenterText() {
        return centerText;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
