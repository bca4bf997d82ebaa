// Stand-in for MPAndroidChart's DataSet base: the entries of one series and its colours. Its label
// is taken but not drawn: the project turns the bar chart's legend off, and the pie's legend lists
// the slice names.
package com.github.mikephil.charting.a;

import java.util.List;

public abstract class DataSet<T extends l> {

    private final List<T> entries;
    private int[] colors = {0xFF8CEAFF};

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    /** Sets the colours, used in turn for the entries. */
    public void a(int[] colors) {
        this.colors = colors;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public float getMax() {
        float max = 0f;
        for (T entry : entries) {
            max = Math.max(max, entry.getVal());
        }
        return max;
    }

    public float getSum() {
        float sum = 0f;
        for (T entry : entries) {
            sum += Math.max(0f, entry.getVal());
        }
        return sum;
    }
}
