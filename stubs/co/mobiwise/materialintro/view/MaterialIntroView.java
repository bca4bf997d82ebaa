// Stand-in for MaterialIntroView: a dimmed overlay over the activity with a ring around the target
// view (centred on it, as small as its shorter side: the only focus the project asks for) and an info text. Each usage id is shown only once (remembered in shared preferences); a tap
// closes it and tells the listener.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS = "material_intro_preferences";
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView infoView;
    private View target;
    private String usageId;
    private MaterialIntroListener listener;
    private long delayMillis;
    private boolean fadeAnimation;
    private boolean clickTarget;
    private boolean dismissed;

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        setBackgroundColor(0xB0000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(18);
        infoView.setGravity(Gravity.CENTER);
        int pad = Math.round(24 * context.getResources().getDisplayMetrics().density);
        infoView.setPadding(pad, pad, pad, pad);
        addView(infoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show(final Activity activity) {
        if (usageId != null && prefs(activity).getBoolean(usageId, false)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (usageId != null) {
                    prefs(activity).edit().putBoolean(usageId, true).apply();
                }
                decor.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(300).start();
                }
            }
        }, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null || !target.isShown()) {
            return;
        }
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(at);
        float cx = at[0] - own[0] + target.getWidth() / 2f;
        float cy = at[1] - own[1] + target.getHeight() / 2f;
        float radius = Math.min(target.getWidth(), target.getHeight()) / 2f;
        ringPaint.setStrokeWidth(radius / 6f + 2f);
        canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth(), ringPaint);
        // Keeps the text away from the target: below it when the target is in the upper half.
        infoView.setTranslationY(cy < getHeight() / 2f ? getHeight() / 4f : -getHeight() / 4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        dismiss();
        return true;
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (clickTarget && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity);
        }

        /** The dot animation in the spotlight; the project turns it off and none is drawn. */
        public Builder b(boolean dotAnimation) {
            return this;
        }

        /** CENTER, the only gravity. */
        public Builder setFocusGravity(FocusGravity gravity) {
            // Ignores the gravity; the ring is always centred on the target, whereas the library
            // can place it toward the target's left or right.
            return this;
        }

        /** MINIMUM, the only focus. */
        public Builder setFocusType(Focus focus) {
            // Ignores the focus; the library's NORMAL and ALL draw a larger spotlight than the one
            // drawn here.
            return this;
        }

        /** Delay before the overlay appears, in milliseconds. */
        public Builder a(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        /** Fades the overlay in. */
        public Builder a(boolean fadeAnimation) {
            view.fadeAnimation = fadeAnimation;
            return this;
        }

        /** Clicks the target view when the overlay is tapped away. */
        public Builder c(boolean performClick) {
            view.clickTarget = performClick;
            return this;
        }

        /** The info text. */
        public Builder a(String text) {
            view.infoView.setText(text);
            return this;
        }

        /** The view the spotlight points at. */
        public Builder a(View target) {
            view.target = target;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /** The usage id: an intro with this id is shown only once. */
        public Builder b(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /** Shows the overlay unless its usage id was shown before. */
        public MaterialIntroView b() {
            view.show(activity);
            return view;
        }
    }
}
