// Stand-in for the PagerSlidingTabStrip widget: a horizontally scrolling row of tabs showing the
// pager's page titles, with a coloured indicator under the current page; tapping a tab selects its page.
package com.extra.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    private float currentOffset;
    private boolean tabUpdated;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        // The AttributeSet goes only to HorizontalScrollView: the strip's own XML attributes are
        // not read, unlike PagerSlidingTabStrip, so the indicator colour can be changed only
        // through setIndicatorColor.
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF666666);
    }

    /** Follows the pager's pages (a pager already followed is not listened to twice). */
    public void setViewPager(ViewPager pager) {
        if (this.pager == pager) {
            notifyDataSetChanged();
            return;
        }
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                currentPosition = position;
                currentOffset = offset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** The listener hears the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Marks the page titles as changed, so the next notifyDataSetChanged rewrites the tab texts. */
    public void setTabUpdated(boolean updated) {
        this.tabUpdated = updated;
    }

    /** Re-reads the page titles from the pager's adapter. */
    public void notifyDataSetChanged() {
        // A pager without an adapter fails here with a NullPointerException, whereas
        // PagerSlidingTabStrip's setViewPager throws an IllegalStateException for it.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        if (tabUpdated && tabsContainer.getChildCount() == count) {
            for (int i = 0; i < count; i++) {
                ((TextView) tabsContainer.getChildAt(i)).setText(adapter.getPageTitle(i));
            }
        } else {
            tabsContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                tabsContainer.addView(createTab(i, adapter.getPageTitle(i)),
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        tabUpdated = false;
        select(pager.getCurrentItem());
    }

    private TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextColor(Color.WHITE);
        int pad = dp(16);
        tab.setPadding(pad, 0, pad, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void select(int position) {
        currentPosition = position;
        currentOffset = 0f;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null && currentOffset > 0f) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // The indicator is always 3 dp tall, and no underline or dividers are drawn;
        // PagerSlidingTabStrip draws both and takes the indicator height from its settings.
        canvas.drawRect(left, height - dp(3), right, height, indicatorPaint);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
