// Stand-in for TouchGallery's BasePagerAdapter: a pager adapter over a list of image paths that
// tells its item-change listener (a_3) which page is shown.
package com.extra.libs.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends PagerAdapter {

    /** Told the position of the page that has become the current one. */
    public interface a_3 {
        void a(int position);
    }

    protected final Context context;
    protected final List<String> resources;
    private a_3 itemChangeListener;
    private int shownPosition = -1;

    protected a_2(Context context, ArrayList<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    /** Sets the item-change listener. */
    public void a(a_3 listener) {
        this.itemChangeListener = listener;
    }

    /** The pager tells which page is current; the listener hears each change. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position == shownPosition) {
            return;
        }
        shownPosition = position;
        if (itemChangeListener != null) {
            itemChangeListener.a(position);
        }
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
