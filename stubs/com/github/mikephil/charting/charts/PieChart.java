// Stand-in for MPAndroidChart's PieChart: draws one slice per entry in proportion to its value,
// with the slice labels (name, value or percentage), a centre hole and text, highlighted slices,
// a legend, and rotation by dragging.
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
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private p data;
    private c_2[] highlighted;
    private float holeRadiusPercent = 50f;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean drawXValues = true;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private float rotationAngle = 270f;
    private String centerText;
    private float touchStartAngle;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holePaint.setColor(Color.WHITE);
        centerTextPaint.setColor(Color.DKGRAY);
        centerTextPaint.setTextSize(dp(14));
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextSize(dp(12));
    }

    public void setData(p data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    /** Highlights the slices at the given x indices; null clears the highlight. */
    public void a(c_2[] highlights) {
        this.highlighted = highlights;
        invalidate();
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
        this.holeRadiusPercent = Math.max(0f, Math.min(percent, 100f));
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    /** Angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = ((angle % 360f) + 360f) % 360f;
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
        this.centerText = text;
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return data != null && data.getDataSet() != null && data.getDataSet().getSum() > 0f;
    }

    private float angleTo(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
        return (float) angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || !isEnabled() || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angleTo(event.getX(), event.getY()) - rotationAngle;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setRotationAngle(angleTo(event.getX(), event.getY()) - touchStartAngle);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        q set = data.getDataSet();
        List<l> entries = set.getEntries();
        List<String> xVals = data.getXVals();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight() - legendWidthRight(xVals);
        float bottom = getHeight() - getPaddingBottom() - legendHeightBelow() - dp(16);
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
            l entry = entries.get(i);
            float sweep = Math.max(0f, entry.getVal()) / total * 360f * phaseX;
            if (sweep <= 0f) {
                continue;
            }
            float drawnSweep = Math.max(sweep - space, Math.min(sweep, 0.5f));
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float shift = isHighlighted(entry.getXIndex()) ? dp(10) : 0f;
            shapePaint.setColor(set.getColor(i));
            RectF sliceOval = new RectF(oval);
            sliceOval.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            canvas.drawArc(sliceOval, angle + (sweep - drawnSweep) / 2f, drawnSweep, true, shapePaint);
            angle += sweep;
        }
        if (drawHole && holeRadius > 0f) {
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }
        angle = rotationAngle;
        float labelRadius = (holeRadius + shownRadius) / 2f;
        for (int i = 0; i < entries.size(); i++) {
            l entry = entries.get(i);
            float sweep = Math.max(0f, entry.getVal()) / total * 360f * phaseX;
            if (sweep <= 0f) {
                continue;
            }
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * labelRadius;
            float y = cy + (float) Math.sin(mid) * labelRadius;
            float line = valuePaint.getTextSize();
            int index = entry.getXIndex();
            boolean name = drawXValues && index >= 0 && index < xVals.size();
            if (drawYValues) {
                String value = usePercentValues
                        ? String.format(java.util.Locale.US, "%.1f %%", Math.max(0f, entry.getVal()) / total * 100f)
                        : formatValue(entry.getVal());
                canvas.drawText(value, x, name ? y + line : y + line / 3f, valuePaint);
            }
            if (name) {
                canvas.drawText(String.valueOf(xVals.get(index)), x, drawYValues ? y : y + line / 3f, valuePaint);
            }
            angle += sweep;
        }
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            canvas.drawText(centerText, cx, cy + centerTextPaint.getTextSize() / 3f, centerTextPaint);
        }
        int[] colors = new int[xVals.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = set.getColor(i);
        }
        drawLegend(canvas, xVals, colors);
    }

    private boolean isHighlighted(int xIndex) {
        if (highlighted == null) {
            return false;
        }
        for (c_2 highlight : highlighted) {
            if (highlight != null && highlight.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }
}
