// Stand-in for MPAndroidChart's XLabels: how a bar chart writes its x labels below the bars.
package com.github.mikephil.charting.e;

public class l {

    /** Where the x labels are drawn: below the bars is the one place the project uses. */
    public enum a_2 {
        /**
         * Only BOTTOM exists here, while MPAndroidChart's XLabels also offers TOP and other
         * positions.
         */
        BOTTOM
    }

    private boolean centerText;
    private int spaceBetweenLabels = 4;

    /** The labels go below the bars, the only position. */
    public void a(a_2 position) {
    }

    /** Centres each label under its bar. */
    public void a(boolean center) {
        this.centerText = center;
    }

    /** How many labels are skipped between two drawn ones (0 draws every label). */
    public void a(int space) {
        this.spaceBetweenLabels = space;
    }

    public boolean isCenterText() {
        return centerText;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
