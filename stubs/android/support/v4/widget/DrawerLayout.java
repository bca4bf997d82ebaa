// Stand-in for the support library's DrawerLayout: a FrameLayout whose first children are the
// content and whose children with layout_gravity start/end (or left/right) are drawers, hidden until
// opened. openDrawer(gravity) opens the drawer on that side, closeDrawer(gravity) closes it,
// closeDrawers() closes every drawer, and a tap outside an open drawer closes it; the DrawerListener
// hears each open and close.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout, where the library's DrawerLayout extends ViewGroup directly.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * Has only two of the library listener's four callbacks; onDrawerSlide and
     * onDrawerStateChanged are absent.
     */
    public interface DrawerListener {
        /** The drawer view has opened. */
        void onDrawerOpened(View drawerView);

        /** The drawer view has closed. */
        void onDrawerClosed(View drawerView);
    }

    private DrawerListener drawerListener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    /** Opens the drawer on the side of gravity (Gravity.LEFT, RIGHT, START or END). */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            // Shows the drawer at once by visibility, with no slide animation or dimmed scrim as
            // the library draws.
            drawer.setVisibility(VISIBLE);
            drawer.bringToFront();
            if (drawerListener != null) {
                drawerListener.onDrawerOpened(drawer);
            }
        }
    }

    /** Closes the drawer on the side of gravity. */
    public void closeDrawer(int gravity) {
        close(findDrawer(gravity));
    }

    /** Closes every open drawer. */
    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (sideOf(getChildAt(i)) != 0) {
                close(getChildAt(i));
            }
        }
    }

    private void close(View drawer) {
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(INVISIBLE);
            if (drawerListener != null) {
                drawerListener.onDrawerClosed(drawer);
            }
        }
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (sideOf(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for content. */
    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (sideOf(child) != 0) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean closed = false;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (sideOf(child) != 0 && child.getVisibility() == VISIBLE
                        && (ev.getX() < child.getLeft() || ev.getX() >= child.getRight())) {
                    close(child);
                    closed = true;
                }
            }
            if (closed) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
