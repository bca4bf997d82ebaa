// Stand-in for MPAndroidChart's DataSet base: the entries of one series, its label and colours.
package com.github.mikephil.charting.a;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends l> {

    private final List<T> entries;
    private final String label;
    private int[] colors = {0xFF8CEAFF};

    protected DataSet(List<T> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<T>();
        this.label = label;
    }

    /** Sets the colours, used in turn for the entries. */
    public void a(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor(int index) {
        return colors[Math.abs(index) % colors.length];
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
