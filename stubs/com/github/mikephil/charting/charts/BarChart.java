// Stand-in for MPAndroidChart's BarChart: draws one bar per entry of each data set, scaled to the
// largest value, with the x labels below and the value labels above the bars. The project turns off
// the 3D look, pinch zoom, shadows, grid, axis labels and legend, so this chart draws none of them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c_2;
import com.github.mikephil.charting.e.l;

import java.util.List;

public class BarChart extends Chart {

    private final l xLabels = new l();
    private a_2 data;
    private int maxVisibleValueCount = 100;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(a_2 data) {
        this.data = data;
        invalidate();
    }

    /** Value labels are written only while the chart holds no more entries than this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
        invalidate();
    }

    public void set3DEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawHorizontalGrid(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawYLabels(boolean enabled) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    public l getXLabels() {
        return xLabels;
    }

    /** Grows the bars from the bottom over the given time in milliseconds. */
    public void a(int durationMillis) {
        animatePhases(0, durationMillis);
    }

    @Override
    protected boolean hasData() {
        return data != null;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<String> xVals = data.getXVals();
        List<b_2> sets = data.getDataSets();
        int entryCount = 0;
        float max = 0f;
        for (b_2 set : sets) {
            max = Math.max(max, set.getMax());
            entryCount += set.getEntries().size();
        }
        if (max <= 0f) {
            max = 1f;
        }
        float text = labelPaint.getTextSize();
        float left = getPaddingLeft() + dp(4);
        float right = getWidth() - getPaddingRight() - dp(4);
        float top = getPaddingTop() + valuePaint.getTextSize() + dp(6);
        float bottom = getHeight() - getPaddingBottom() - text - dp(6);
        float groupWidth = (right - left) / Math.max(1, xVals.size());
        float barWidth = groupWidth * 0.8f / Math.max(1, sets.size());
        // Values are written while the entry count is at most the limit; MPAndroidChart writes
        // them only while the count is below it, so exactly maxVisibleValueCount entries show
        // values here but not there.
        boolean writeValues = drawYValues && entryCount <= maxVisibleValueCount;
        for (int s = 0; s < sets.size(); s++) {
            List<c_2> entries = sets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                c_2 entry = entries.get(i);
                float x = left + groupWidth * entry.getXIndex() + groupWidth * 0.1f + barWidth * s;
                // A negative value is drawn as an empty bar at the bottom, whereas MPAndroidChart
                // draws negative bars downward from a zero line.
                float barTop = bottom - (bottom - top) * Math.max(0f, entry.getVal()) / max * phaseY;
                shapePaint.setColor(sets.get(s).getColor(i));
                canvas.drawRect(x, barTop, x + barWidth, bottom, shapePaint);
                if (writeValues) {
                    canvas.drawText(formatValue(entry.getVal()), x + barWidth / 2f, barTop - dp(3), valuePaint);
                }
            }
        }
        int step = xLabels.getSpaceBetweenLabels() + 1;
        labelPaint.setTextAlign(xLabels.isCenterText() ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int i = 0; i < xVals.size(); i += step) {
            float x = left + groupWidth * i + (xLabels.isCenterText() ? groupWidth / 2f : groupWidth * 0.1f);
            canvas.drawText(xVals.get(i), x, bottom + text + dp(2), labelPaint);
        }
    }
}
