// Stand-in for MPAndroidChart's Highlight: the project only names it to clear a chart's
// highlights (PieChart.a(null)), so it carries nothing.
package com.github.mikephil.charting.e;

/**
 * Carries nothing, whereas MPAndroidChart's Highlight holds an x index and a data set index.
 */
public class c_2 {
}
