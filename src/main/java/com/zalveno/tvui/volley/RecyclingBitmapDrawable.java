/*
 * Counts how often the drawable is shown, under its own lock. RecyclingImageView calls
 * setDisplayed(true) when a view shows the drawable and setDisplayed(false) when the view drops
 * it.
 */
package com.zalveno.tvui.volley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the views showing it and recycles its bitmap once the last of
 * them lets it go. Loaders treat a cached drawable with a recycled bitmap as missing.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int displayCount;
    /**
     * Keeps a drawable that was never shown from being recycled, even though its count starts at
     * zero.
     */
    private boolean hasBeenDisplayed;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setDisplayed(boolean isDisplayed) {
        if (isDisplayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else {
            displayCount--;
        }
        Bitmap bitmap = getBitmap();
        // Example: two views show it, so the count is 2. When one lets go the count is 1 and the
        // bitmap is kept. When the other lets go the count is 0 and the bitmap is recycled.
        if (displayCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
