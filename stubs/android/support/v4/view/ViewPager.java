// Stand-in for the support library's ViewPager: shows one page of its PagerAdapter at a time. Every
// page is kept instantiated, laid out side by side one pager-width apart, and the pager scrolls to the
// current one. setCurrentItem switches page and tells the listeners (onPageSelected); a horizontal
// swipe moves one page left or right.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** The page at position has become the current page. */
        void onPageSelected(int position);

        /** The scroll state changed: 0 idle, 1 dragged by the user. */
        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    /** The adapter's key object of each page, by position. */
    private final ArrayList<Object> pages = new ArrayList<Object>();
    private int currentItem;
    private OnPageChangeListener pageChangeListener;
    private final ArrayList<OnPageChangeListener> pageChangeListeners = new ArrayList<OnPageChangeListener>();
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Removes the old adapter's pages and shows the first page of the new adapter. */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int position = 0; position < pages.size(); position++) {
                this.adapter.destroyItem(this, position, pages.get(position));
            }
            this.adapter.finishUpdate(this);
            pages.clear();
            currentItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        // Instantiates every page at once, where the library keeps only the current page and its
        // offscreen neighbours, one on each side by default.
        for (int position = 0; position < adapter.getCount(); position++) {
            pages.add(adapter.instantiateItem(this, position));
        }
        if (!pages.isEmpty()) {
            adapter.setPrimaryItem(this, currentItem, pages.get(currentItem));
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Every page stays instantiated, which covers any limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    /** Shows the page at item (clamped to the adapter's pages) and tells the listeners if it changed. */
    public void setCurrentItem(int item) {
        if (adapter == null || pages.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item != currentItem) {
            currentItem = item;
            adapter.setPrimaryItem(this, item, pages.get(item));
            adapter.finishUpdate(this);
            for (OnPageChangeListener listener : listeners()) {
                listener.onPageSelected(item);
            }
        }
        // Jumps straight to the page with no smooth scroll, and never reports the settling scroll
        // state (2) that the library does.
        scrollTo(currentItem * getWidth(), 0);
        dispatchScrolled(getScrollX());
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Sets the main page change listener. */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Adds a listener told of page changes besides the main one. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    private ArrayList<OnPageChangeListener> listeners() {
        ArrayList<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>();
        if (pageChangeListener != null) {
            all.add(pageChangeListener);
        }
        all.addAll(pageChangeListeners);
        return all;
    }

    private int positionOf(View child) {
        for (int position = 0; adapter != null && position < pages.size(); position++) {
            if (adapter.isViewFromObject(child, pages.get(position))) {
                return position;
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int left = getPaddingLeft() + positionOf(child) * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (!dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || pages.isEmpty()) {
            return false;
        }
        trackDrag(ev);
        int width = getWidth();
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int x = Math.max(0, Math.min(currentItem * width - (int) dx, (pages.size() - 1) * width));
                    scrollTo(x, 0);
                    dispatchScrolled(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int target = currentItem;
                    // A release farther than three touch slops turns one page; the library also
                    // weighs fling velocity.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > 3 * touchSlop) {
                        target += dx < 0 ? 1 : -1;
                    }
                    setCurrentItem(target);
                    for (OnPageChangeListener listener : listeners()) {
                        listener.onPageScrollStateChanged(0);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Notes where a touch starts and whether it has become a horizontal drag. */
    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnPageChangeListener listener : listeners()) {
                    listener.onPageScrollStateChanged(1);
                }
            }
        }
    }

    private void dispatchScrolled(int scrollX) {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        for (OnPageChangeListener listener : listeners()) {
            listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }
}
