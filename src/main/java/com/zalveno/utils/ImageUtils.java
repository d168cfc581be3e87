/*
 * Scales a bitmap to an exact size with filtering on, so the aspect ratio is not kept.
 */
package com.zalveno.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A copy of the bitmap scaled to width x height.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
