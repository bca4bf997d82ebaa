// Stand-in for MPAndroidChart's PieChart: draws one slice per entry in proportion to its value,
// with the slice labels (name and value or percentage), a centre hole, a legend, and rotation by
// dragging. The project's centre text is empty and it highlights no slice, so neither is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.p;
import com.github.mikephil.charting.a.q;
import com.github.mikephil.charting.e.c_2;

import java.util.List;

public class PieChart extends Chart {

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private p data;
    private float holeRadiusPercent = 50f;
    private boolean drawHole = true;
    private boolean drawXValues = true;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private float rotationAngle = 270f;
    private float touchStartAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.WHITE);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(dp(12));
    }

    public void setData(p data) {
        this.data = data;
        invalidate();
    }

    /** Clears the highlighted slices (the project passes null); none are drawn. */
    public void a(c_2[] highlights) {
    }

    /** Sweeps the slices in (x) and grows the pie (y) over the given times in milliseconds. */
    public void a(int durationX, int durationY) {
        animatePhases(durationX, durationY);
    }

    public void setHoleColor(int color) {
        holePaint.setColor(color);
        invalidate();
    }

    /** Radius of the centre hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    /**
     * This flag is ignored, and so is the text given to setCenterText, so nothing is ever written
     * in the hole; MPAndroidChart writes the centre text there when it is enabled.
     */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    /** Angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
        invalidate();
    }

    /** Whether each slice's label is written on it. */
    public void setDrawXValues(boolean enabled) {
        this.drawXValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** Writes each slice's share of the total in percent instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public void setCenterText(String text) {
    }

    @Override
    protected boolean hasData() {
        return data != null && data.getDataSet().getSum() > 0f;
    }

    private float angleTo(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        // A touch here only turns the pie; a tap does not highlight the slice under it, as it does
        // in MPAndroidChart.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartAngle = angleTo(event.getX(), event.getY()) - rotationAngle;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setRotationAngle(angleTo(event.getX(), event.getY()) - touchStartAngle);
        }
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        q set = data.getDataSet();
        List<l> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight() - legendWidthRight(xVals);
        float bottom = getHeight() - getPaddingBottom() - dp(16);
        float radius = Math.min(right - left, bottom - top) / 2f - dp(12);
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float shownRadius = radius * phaseY;
        oval.set(cx - shownRadius, cy - shownRadius, cx + shownRadius, cy + shownRadius);
        float total = set.getSum();
        float space = set.getSliceSpace();
        float holeRadius = drawHole ? shownRadius * holeRadiusPercent / 100f : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0f, entries.get(i).getVal()) / total * 360f * phaseX;
            if (sweep > 0f) {
                float drawnSweep = Math.max(sweep - space, Math.min(sweep, 0.5f));
                shapePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + (sweep - drawnSweep) / 2f, drawnSweep, true, shapePaint);
            }
            angle += sweep;
        }
        if (holeRadius > 0f) {
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }
        angle = rotationAngle;
        float labelRadius = (holeRadius + shownRadius) / 2f;
        float line = valuePaint.getTextSize();
        for (int i = 0; i < entries.size(); i++) {
            l entry = entries.get(i);
            float sweep = Math.max(0f, entry.getVal()) / total * 360f * phaseX;
            if (sweep > 0f) {
                float mid = (float) Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * labelRadius;
                float y = cy + (float) Math.sin(mid) * labelRadius;
                if (drawYValues) {
                    String value = usePercentValues
                            ? String.format(java.util.Locale.US, "%.1f %%", Math.max(0f, entry.getVal()) / total * 100f)
                            : formatValue(entry.getVal());
                    canvas.drawText(value, x, drawXValues ? y + line : y + line / 3f, valuePaint);
                }
                if (drawXValues) {
                    canvas.drawText(xVals.get(entry.getXIndex()), x, drawYValues ? y : y + line / 3f, valuePaint);
                }
            }
            angle += sweep;
        }
        int[] colors = new int[xVals.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = set.getColor(i);
        }
        drawLegend(canvas, xVals, colors);
    }
}
