// Stand-in for TouchGallery's GalleryViewPager: the ViewPager that shows the gallery's image pages
// (its adapter, a_2, hears from the pager which page is current).
package com.extra.libs.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

    /**
     * No touch handling is added, unlike TouchGallery's zoom-aware pager.
     */
    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
