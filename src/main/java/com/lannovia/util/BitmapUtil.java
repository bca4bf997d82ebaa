package com.lannovia.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for thumbnails.
 */
public class BitmapUtil {

    /**
     * Scales src to width x height.
     */
    public static Bitmap resize(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
