// Stand-in for the JazzyListView helper: a list scroll listener that animates the rows coming into
// view while the list scrolls (0 standard, 1 fade, 2 grow, 3 tilt, 4 slide in, 5 fly, 6 curl,
// 7 flip, 8 zipper; larger values wrap).
package com.extra.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;

public class JazzyHelper implements AbsListView.OnScrollListener {

    private static final int EFFECTS = 9;
    private static final long DURATION = 400;
    private int effect;
    private int firstVisible = -1;
    private int lastVisible = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Both arguments are ignored, so an effect set in layout XML has no effect and only a(effect)
     * picks one; JazzyHelper reads its effect and options from these attributes.
     */
    public JazzyHelper(Context context, AttributeSet attrs) {
    }

    /** Picks the row effect. */
    public void a(int effect) {
        this.effect = effect % EFFECTS;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        boolean moving = scrollState != SCROLL_STATE_IDLE && firstVisible != -1;
        if (moving && effect != 0) {
            // Rows above the old first one came in at the top, rows past the old last one at the bottom.
            for (int position = firstVisibleItem; position < firstVisible; position++) {
                animateRow(view.getChildAt(position - firstVisibleItem), false);
            }
            for (int position = Math.max(lastVisible + 1, firstVisibleItem); position <= last; position++) {
                animateRow(view.getChildAt(position - firstVisibleItem), true);
            }
        }
        firstVisible = firstVisibleItem;
        lastVisible = last;
    }

    private void animateRow(View row, boolean fromBottom) {
        if (row == null) {
            return;
        }
        int sign = fromBottom ? 1 : -1;
        row.animate().cancel();
        row.setPivotX(row.getWidth() / 2f);
        row.setPivotY(row.getHeight() / 2f);
        ViewPropertyAnimator animator = row.animate().setDuration(DURATION);
        switch (effect) {
            case 1:
                row.setAlpha(0f);
                animator.alpha(1f);
                break;
            case 2:
                row.setScaleX(0.01f);
                row.setScaleY(0.01f);
                animator.scaleX(1f).scaleY(1f);
                break;
            case 3:
                row.setScaleX(0.8f);
                row.setScaleY(0.8f);
                row.setTranslationY(sign * row.getHeight() / 2f);
                animator.scaleX(1f).scaleY(1f).translationY(0f);
                break;
            case 4:
                row.setTranslationX(row.getWidth());
                animator.translationX(0f);
                break;
            case 5:
                row.setRotationX(sign * -135f);
                row.setTranslationY(sign * row.getHeight() * 2f);
                animator.rotationX(0f).translationY(0f);
                break;
            case 6:
                row.setPivotX(0f);
                row.setRotationY(90f);
                animator.rotationY(0f);
                break;
            case 7:
                row.setRotationX(sign * 90f);
                animator.rotationX(0f);
                break;
            default:
                boolean even = row.getTop() / Math.max(1, row.getHeight()) % 2 == 0;
                row.setTranslationX(even ? row.getWidth() : -row.getWidth());
                animator.translationX(0f);
                break;
        }
        animator.start();
    }
}
