/*
 * Width and height are scaled on their own axes, so on a screen that is not 16:9 a design box
 * changes shape. Results are rounded to the nearest pixel.
 */
package com.zalveno.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts sizes of the 1280 x 720 design to the pixels of this screen.
 */
public class LayoutUtils {
    private static final int DESIGN_WIDTH = 1280;
    private static final int DESIGN_HEIGHT = 720;

    private LayoutUtils() {
    }

    public static int getScreenWidth(Context context) {
        // The width in the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A design width scaled to the screen width: 280 on a 1920-pixel screen gives 420.
     */
    public static int getAdapterWidth(Context context, int width) {
        return Math.round(width * getScreenWidth(context) / (float) DESIGN_WIDTH);
    }

    public static int getAdapterHeight(Context context, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 100 design pixels on a screen 1080 pixels high give 150.
        return Math.round(height * metrics.heightPixels / (float) DESIGN_HEIGHT);
    }
}
