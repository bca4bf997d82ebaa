package com.lannovia.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for thumbnails.
 */
public class BitmapUtil {

    /**
     * Scales src to width x height; a null src (failed decode) gives null.
     */
    public static Bitmap resize(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
