// Stand-in for MPAndroidChart's Chart base: the settings and drawing helpers that BarChart and
// PieChart share (description, value labels, unit, legend, appear animation).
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
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,###,##0.#");
    private final e legend = new e();
    protected String description = "Description";
    protected String unit = "";
    protected boolean drawYValues = true;
    protected boolean drawLegend = true;
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        valuePaint.setColor(Color.DKGRAY);
        valuePaint.setTextSize(dp(10));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(dp(11));
        infoPaint.setColor(Color.GRAY);
        infoPaint.setTextSize(dp(12));
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Whether each entry's value is written on the chart. */
    public void setDrawYValues(boolean enabled) {
        this.drawYValues = enabled;
        invalidate();
    }

    /** Text written after each value. */
    public void setUnit(String unit) {
        this.unit = unit != null ? unit : "";
        invalidate();
    }

    public void setDrawLegend(boolean enabled) {
        this.drawLegend = enabled;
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
        if (durationY > 0) {
            phaseY = 0f;
            startPhase(durationY, false);
        }
        invalidate();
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
        if (!hasData()) {
            infoPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        drawChart(canvas);
        if (description != null && description.length() > 0) {
            infoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4),
                    getHeight() - getPaddingBottom() - dp(4), infoPaint);
        }
    }

    protected abstract void drawChart(Canvas canvas);

    /** Height of the legend drawn below the chart, or 0. */
    protected float legendHeightBelow() {
        return drawLegend && legend.getPosition() != e.b_2.RIGHT_OF_CHART ? labelPaint.getTextSize() + dp(8) : 0f;
    }

    /** Width of the legend drawn right of the chart, or 0. */
    protected float legendWidthRight(List<String> labels) {
        if (!drawLegend || legend.getPosition() != e.b_2.RIGHT_OF_CHART) {
            return 0f;
        }
        float width = 0f;
        for (String label : labels) {
            width = Math.max(width, labelPaint.measureText(label != null ? label : ""));
        }
        return width + labelPaint.getTextSize() + dp(legend.getXEntrySpace() + 8);
    }

    /** Draws a colour square and a label for each entry, right of the chart or along its bottom. */
    protected void drawLegend(Canvas canvas, List<String> labels, int[] colors) {
        if (!drawLegend) {
            return;
        }
        float box = labelPaint.getTextSize();
        labelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.Style style = shapePaint.getStyle();
        shapePaint.setStyle(Paint.Style.FILL);
        if (legend.getPosition() == e.b_2.RIGHT_OF_CHART) {
            float x = getWidth() - getPaddingRight() - legendWidthRight(labels) + dp(4);
            float step = box + dp(legend.getYEntrySpace());
            float y = (getHeight() - step * labels.size()) / 2f;
            for (int i = 0; i < labels.size(); i++) {
                shapePaint.setColor(colors[i]);
                canvas.drawRect(x, y, x + box, y + box, shapePaint);
                canvas.drawText(String.valueOf(labels.get(i)), x + box + dp(legend.getXEntrySpace()),
                        y + box * 0.85f, labelPaint);
                y += step;
            }
        } else {
            float x = getPaddingLeft() + dp(4);
            float y = getHeight() - getPaddingBottom() - legendHeightBelow() + dp(4);
            for (int i = 0; i < labels.size(); i++) {
                shapePaint.setColor(colors[i]);
                canvas.drawRect(x, y, x + box, y + box, shapePaint);
                x += box + dp(4);
                String label = String.valueOf(labels.get(i));
                canvas.drawText(label, x, y + box * 0.85f, labelPaint);
                x += labelPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
        shapePaint.setStyle(style);
    }
}
