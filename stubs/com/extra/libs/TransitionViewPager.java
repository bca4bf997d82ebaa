// Stand-in for a JazzyViewPager-style pager: a ViewPager that plays a transition effect on the
// page that comes into view (0 standard, 1 fade, 2 zoom, 3 rotate, 4 cube, 5 slide; larger values wrap).
package com.extra.libs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TransitionViewPager extends ViewPager {

    private int transitionEffect;

    public TransitionViewPager(Context context) {
        this(context, null);
    }

    public TransitionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void b(int position) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        animateShownPages();
                    }
                });
            }

            @Override
            public void a(int state) {
            }
        });
    }

    /** Picks the effect played when a page is selected. */
    public void setTransitionEffedt(int effect) {
        this.transitionEffect = Math.max(0, effect);
    }

    private void animateShownPages() {
        int effect = transitionEffect % 6;
        if (effect == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // Only the page now scrolled into view is animated.
            if (page.getVisibility() != View.VISIBLE
                    || page.getLeft() - getPaddingLeft() != getCurrentItem() * getWidth()) {
                continue;
            }
            page.animate().cancel();
            page.setPivotX(page.getWidth() / 2f);
            page.setPivotY(page.getHeight() / 2f);
            switch (effect) {
                case 1:
                    page.setAlpha(0f);
                    break;
                case 2:
                    page.setScaleX(0.8f);
                    page.setScaleY(0.8f);
                    page.setAlpha(0.5f);
                    break;
                case 3:
                    page.setRotation(-15f);
                    break;
                case 4:
                    page.setPivotX(0f);
                    page.setRotationY(60f);
                    break;
                default:
                    page.setTranslationX(page.getWidth() / 3f);
                    break;
            }
            page.animate().alpha(1f).scaleX(1f).scaleY(1f).rotation(0f).rotationY(0f)
                    .translationX(0f).setDuration(300).start();
        }
    }
}
