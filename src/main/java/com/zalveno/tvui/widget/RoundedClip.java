/*
 * Used by RoundedFrameLayout and RoundedRelativeLayout, which each own one instance and call clip
 * around drawing their children. The path and rectangle are reused on every draw and rebuilt from
 * the view's current size, so a resize needs no extra call.
 */
package com.zalveno.tvui.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * The rounded corners of the rounded layouts: clips their children to the view's bounds with
 * corners of the round size (0: square corners, no clip).
 */
final class RoundedClip {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private int roundSize;

    void setRoundSize(View view, int roundSize) {
        this.roundSize = roundSize;
        view.invalidate();
    }

    /**
     * Saves the canvas and clips it; the caller restores it to the count returned.
     */
    int clip(Canvas canvas, View view) {
        int saveCount = canvas.save();
        // A radius of 0 or below clips nothing, but the canvas was still saved, so the caller's
        // restore stays balanced.
        if (roundSize > 0) {
            bounds.set(0, 0, view.getWidth(), view.getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, roundSize, roundSize, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        return saveCount;
    }
}
