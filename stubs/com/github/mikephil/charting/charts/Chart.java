// Stand-in for MPAndroidChart's Chart base: the settings and drawing helpers that BarChart and
// PieChart share (value labels, unit, legend, appear animation).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.e.e;

import java.text.DecimalFormat;
import java.util.List;

public abstract class Chart extends View {

    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.#");
    private final e legend = new e();
    private String unit = "";
    protected boolean drawYValues = true;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setColor(Color.DKGRAY);
        valuePaint.setTextSize(dp(10));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(dp(11));
    }

    /** The project sets an empty description, so none is drawn. */
    public void setDescription(String description) {
    }

    /** Whether each entry's value is written on the chart. */
    public void setDrawYValues(boolean enabled) {
        this.drawYValues = enabled;
        invalidate();
    }

    /** Text written after each value. */
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public e getLegend() {
        return legend;
    }

    protected abstract boolean hasData();

    /** Runs the appear animation: x and y phases go from 0 to 1 over the given times (0 = no animation). */
    protected void animatePhases(int durationX, int durationY) {
        if (durationX > 0) {
            phaseX = 0f;
            startPhase(durationX, true);
        }
        phaseY = 0f;
        startPhase(durationY, false);
    }

    private void startPhase(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (x) {
                    phaseX = value;
                } else {
                    phaseY = value;
                }
                invalidate();
            }
        });
        animator.start();
    }

    protected String formatValue(float value) {
        return valueFormat.format(value) + unit;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data nothing at all is drawn here, whereas MPAndroidChart writes its no-data
        // message in the middle of the view.
        if (hasData()) {
            drawChart(canvas);
        }
    }

    protected abstract void drawChart(Canvas canvas);

    /** Width of the legend drawn right of the chart, or 0 while it has no position. */
    protected float legendWidthRight(List<String> labels) {
        if (legend.getPosition() == null) {
            return 0f;
        }
        float width = 0f;
        for (String label : labels) {
            width = Math.max(width, labelPaint.measureText(label));
        }
        return width + labelPaint.getTextSize() + dp(legend.getXEntrySpace() + 8);
    }

    /** Draws a colour square and a label for each entry, one above the other right of the chart. */
    protected void drawLegend(Canvas canvas, List<String> labels, int[] colors) {
        if (legend.getPosition() == null) {
            return;
        }
        float box = labelPaint.getTextSize();
        labelPaint.setTextAlign(Paint.Align.LEFT);
        float x = getWidth() - getPaddingRight() - legendWidthRight(labels) + dp(4);
        float step = box + dp(legend.getYEntrySpace());
        float y = (getHeight() - step * labels.size()) / 2f;
        for (int i = 0; i < labels.size(); i++) {
            shapePaint.setColor(colors[i]);
            canvas.drawRect(x, y, x + box, y + box, shapePaint);
            canvas.drawText(labels.get(i), x + box + dp(legend.getXEntrySpace()), y + box * 0.85f, labelPaint);
            y += step;
        }
    }
}
