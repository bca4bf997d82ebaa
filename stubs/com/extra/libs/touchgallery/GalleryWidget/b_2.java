// Stand-in for TouchGallery's FilePagerAdapter: one page per image file, shown in an ImageView.
// Only the current page and its neighbours hold a decoded bitmap.
package com.extra.libs.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class b_2 extends a_2 {

    private final SparseArray<ImageView> pages = new SparseArray<ImageView>();

    public b_2(Context context, ArrayList<String> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A plain ImageView cannot be pinched to zoom or panned, unlike the pages of
        // TouchGallery's FilePagerAdapter, which are zoomable image views.
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pages.put(position, image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        for (int i = 0; i < pages.size(); i++) {
            int page = pages.keyAt(i);
            ImageView image = pages.valueAt(i);
            if (Math.abs(page - position) > 1) {
                image.setImageDrawable(null);
            } else if (image.getDrawable() == null) {
                image.setImageBitmap(decode(resources.get(page)));
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    /** Decodes the file scaled down to about the screen's size (null if it is no image). */
    private android.graphics.Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int target = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
