/*
 * Wraps child drawing in dispatchDraw with a RoundedClip, so only the children are cut to the
 * rounded shape. The layout's own background is drawn outside that step and keeps square corners.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout whose children are clipped to its bounds with rounded corners of the round size.
 */
public class RoundedFrameLayout extends FrameLayout {
    private final RoundedClip roundedClip = new RoundedClip();

    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = roundedClip.clip(canvas, this);
        super.dispatchDraw(canvas);
        // Restoring to the saved count ends the clip, so nothing drawn after the children is cut.
        canvas.restoreToCount(saveCount);
    }

    /**
     * The corner radius in pixels; 0 draws square corners.
     */
    public void setRoundSize(int roundSize) {
        roundedClip.setRoundSize(this, roundSize);
    }
}
