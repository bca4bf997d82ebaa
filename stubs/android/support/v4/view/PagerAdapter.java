// Stand-in for the support library's PagerAdapter: supplies the pages of a ViewPager. The pager
// asks for each page with instantiateItem (the page adds its view to the container and returns a
// key object), matches views to keys with isViewFromObject, and tells which page is current
// with setPrimaryItem.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    /**
     * Abstract here; the library gives a default that throws UnsupportedOperationException.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Called after the pager has added or removed pages. */
    public void finishUpdate(ViewGroup container) {
    }

    /** Tells which page is the current one. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
