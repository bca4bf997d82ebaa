// Stand-in for MPAndroidChart's BarChart: draws one bar per entry of each data set, scaled to the
// largest value, with the x labels, optional value labels, grid, shadows and a simple 3D side.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b_2;
import com.github.mikephil.charting.a.c_2;
import com.github.mikephil.charting.e.l;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart {

    private final l xLabels = new l();
    private final Paint gridPaint = new Paint();
    private ScaleGestureDetector scaleDetector;
    private a_2 data;
    private int maxVisibleValueCount = 100;
    private boolean threeD = true;
    private boolean pinchZoom;
    private boolean drawBarShadow = true;
    private boolean drawVerticalGrid = true;
    private boolean drawHorizontalGrid = true;
    private boolean drawGridBackground = true;
    private boolean drawYLabels = true;
    private float zoom = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1f);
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
        this.threeD = enabled;
        invalidate();
    }

    /** Lets two fingers zoom the chart. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
        if (!enabled) {
            zoom = 1f;
        }
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawVerticalGrid(boolean enabled) {
        this.drawVerticalGrid = enabled;
        invalidate();
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        this.drawHorizontalGrid = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Whether the value axis is labelled on the left. */
    public void setDrawYLabels(boolean enabled) {
        this.drawYLabels = enabled;
        invalidate();
    }

    public l getXLabels() {
        return xLabels;
    }

    /** Grows the bars from the bottom over the given time in milliseconds. */
    public void a(int durationMillis) {
        animatePhases(0, durationMillis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pinchZoom || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), 5f));
                    invalidate();
                    return true;
                }
            });
        }
        return scaleDetector.onTouchEvent(event);
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.getDataSets().isEmpty();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        List<String> xVals = data.getXVals();
        List<b_2> sets = data.getDataSets();
        int groups = xVals.size();
        int entryCount = 0;
        float max = 0f;
        for (b_2 set : sets) {
            max = Math.max(max, set.getMax());
            entryCount += set.getEntries().size();
            for (c_2 entry : set.getEntries()) {
                groups = Math.max(groups, entry.getXIndex() + 1);
            }
        }
        if (max <= 0f) {
            max = 1f;
        }
        float text = labelPaint.getTextSize();
        boolean labelsOnTop = xLabels.getPosition() == l.a_2.TOP;
        float labelWidth = 0f;
        for (int i = 0; drawYLabels && i <= 4; i++) {
            labelWidth = Math.max(labelWidth, labelPaint.measureText(formatValue(max * i / 4f)));
        }
        float left = getPaddingLeft() + (drawYLabels ? labelWidth + dp(6) : dp(4));
        float right = getWidth() - getPaddingRight() - dp(4);
        float top = getPaddingTop() + valuePaint.getTextSize() + dp(threeD ? 14 : 6) + (labelsOnTop ? text + dp(4) : 0);
        float bottom = getHeight() - getPaddingBottom() - (labelsOnTop ? 0 : text + dp(6))
                - legendHeightBelow() - (description != null && description.length() > 0 ? text + dp(6) : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.save();
        canvas.scale(zoom, zoom, (left + right) / 2f, bottom);
        if (drawGridBackground) {
            shapePaint.setColor(0xFFF0F0F0);
            canvas.drawRect(left, top, right, bottom, shapePaint);
        }
        if (drawHorizontalGrid) {
            for (int i = 0; i <= 4; i++) {
                float y = bottom - (bottom - top) * i / 4f;
                canvas.drawLine(left, y, right, y, gridPaint);
            }
        }
        float groupWidth = (right - left) / Math.max(1, groups);
        if (drawVerticalGrid) {
            for (int i = 0; i <= groups; i++) {
                canvas.drawLine(left + groupWidth * i, top, left + groupWidth * i, bottom, gridPaint);
            }
        }
        if (drawYLabels) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                canvas.drawText(formatValue(max * i / 4f), left - dp(3), bottom - (bottom - top) * i / 4f + text / 3f, labelPaint);
            }
        }
        float barWidth = groupWidth * 0.8f / Math.max(1, sets.size());
        float depth = threeD ? Math.min(barWidth * 0.25f, dp(8)) : 0f;
        boolean writeValues = drawYValues && entryCount <= maxVisibleValueCount;
        for (int s = 0; s < sets.size(); s++) {
            List<c_2> entries = sets.get(s).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                c_2 entry = entries.get(i);
                float x = left + groupWidth * entry.getXIndex() + groupWidth * 0.1f + barWidth * s;
                float barTop = bottom - (bottom - top) * Math.max(0f, entry.getVal()) / max * phaseY;
                if (drawBarShadow) {
                    shapePaint.setColor(0xFFDDDDDD);
                    canvas.drawRect(x, top, x + barWidth, bottom, shapePaint);
                }
                int color = sets.get(s).getColor(i);
                shapePaint.setColor(color);
                canvas.drawRect(x, barTop, x + barWidth - depth, bottom, shapePaint);
                if (depth > 0f) {
                    // The side and top faces in darker shades of the bar colour.
                    shapePaint.setColor(darker(color, 0.7f));
                    Path side = new Path();
                    side.moveTo(x + barWidth - depth, barTop);
                    side.lineTo(x + barWidth, barTop - depth);
                    side.lineTo(x + barWidth, bottom - depth);
                    side.lineTo(x + barWidth - depth, bottom);
                    side.close();
                    canvas.drawPath(side, shapePaint);
                    shapePaint.setColor(darker(color, 0.85f));
                    Path cap = new Path();
                    cap.moveTo(x, barTop);
                    cap.lineTo(x + depth, barTop - depth);
                    cap.lineTo(x + barWidth, barTop - depth);
                    cap.lineTo(x + barWidth - depth, barTop);
                    cap.close();
                    canvas.drawPath(cap, shapePaint);
                }
                if (writeValues) {
                    canvas.drawText(formatValue(entry.getVal()), x + barWidth / 2f, barTop - depth - dp(3), valuePaint);
                }
            }
        }
        drawXLabels(canvas, xVals, groups, left, groupWidth, labelsOnTop ? top - valuePaint.getTextSize() - dp(6) : bottom + text + dp(2));
        canvas.restore();
        List<String> legendLabels = new ArrayList<String>();
        int[] legendColors = new int[sets.size()];
        for (int s = 0; s < sets.size(); s++) {
            legendLabels.add(sets.get(s).getLabel());
            legendColors[s] = sets.get(s).getColor(0);
        }
        drawLegend(canvas, legendLabels, legendColors);
    }

    private void drawXLabels(Canvas canvas, List<String> xVals, int groups, float left, float groupWidth, float baseline) {
        int step = xLabels.getSpaceBetweenLabels() + 1;
        labelPaint.setTextAlign(xLabels.isCenterText() ? Paint.Align.CENTER : Paint.Align.LEFT);
        for (int i = 0; i < Math.min(groups, xVals.size()); i += step) {
            float x = left + groupWidth * i + (xLabels.isCenterText() ? groupWidth / 2f : groupWidth * 0.1f);
            canvas.drawText(String.valueOf(xVals.get(i)), x, baseline, labelPaint);
        }
    }

    private static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }
}
