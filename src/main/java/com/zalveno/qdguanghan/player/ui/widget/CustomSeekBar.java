/*
 * A progress bar view drawn on the canvas, horizontal or vertical, and scaled to max and progress.
 * On each onDraw it paints a grey track, then an orange filled part, then an optional thumb bitmap
 * at the end of the filled part. All three draw steps share one Paint, reset on each use, and take
 * their length from getSeekLength. Setters redraw or re-lay out the view only when the value
 * actually changes.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalveno.bylshop.R;
import com.zalveno.utils.ImageUtils;

public class CustomSeekBar extends View {

    private Paint paint = null;

    /**
     * Default scale for progress; callers usually replace it through setMax.
     */
    private int max = 9000000;
    private int progress = 0;
    private boolean showThumb = true;

    /**
     * Both values are placeholders, overwritten in init from dimension resources.
     */
    private int barThickness = 30;
    private int padding = 0;

    private Bitmap thumbBitmap;

    public static final int HORIZONTAL = 0;     //横向

    private int orientation = HORIZONTAL;

    private void drawThumb(Canvas canvas) {
        int thumbWidth = thumbBitmap.getWidth();
        int thumbHeight = thumbBitmap.getHeight();
        // A zero max would divide by zero in the progress ratio, so nothing is drawn.
        if (max == 0) {
            return;
        }

        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        int x, y;

        // Progress as a share of the usable length, for example width 200 and padding 12 give
        // seekLength 176; progress 4500000 of max 9000000 is 0.5, so pL is 88.
        int pL = (int) (seekLength * ((float) progress / (float) max));
        paint.reset();
        if (orientation == HORIZONTAL) {
            // Centres the thumb on the end of the filled part, so with pL 88 and padding 12 its
            // middle sits at x 100.
            x = pL + padding - thumbWidth / 2;
            y = (h - thumbHeight) / 2;
        } else {
            x = (w - thumbWidth) / 2;
            // Vertical bars fill from the bottom up, so the thumb moves up as progress grows.
            y = h - padding - pL - thumbHeight / 2;
        }
        canvas.drawBitmap(thumbBitmap, x, y, paint);
    }

    private void drawProgress(Canvas canvas) {
        if (max == 0) {
            return;
        }

        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        int left, top, right, bottom;
        int pL = (int) (seekLength * ((float) progress / (float) max));
        paint.reset();
        paint.setColor(Color.parseColor("#F5681B"));
        if (orientation == HORIZONTAL) {
            left = padding;
            top = (h - barThickness) / 2;
            right = left + pL;
            bottom = (h + barThickness) / 2;
        } else {
            left = (w - barThickness) / 2;
            // The vertical filled part grows upward from the bottom padding, the mirror of the
            // horizontal left-to-right fill.
            top = h - padding - pL;
            right = (w + barThickness) / 2;
            bottom = h - padding;
        }
        canvas.drawRect(new Rect(left, top, right, bottom), paint);
    }

    private void drawTrack(Canvas canvas) {
        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        int left, top, right, bottom;
        paint.reset();
        paint.setColor(Color.parseColor("#6D6D6D"));
        if (orientation == HORIZONTAL) {
            left = padding;
            top = (h - barThickness) / 2;
            right = left + seekLength;
            bottom = (h + barThickness) / 2;
        } else {
            left = (w - barThickness) / 2;
            top = padding;
            right = (w + barThickness) / 2;
            bottom = top + seekLength;
        }
        canvas.drawRect(new Rect(left, top, right, bottom), paint);
    }

    private void init(Context context) {
        // Dimensions come from resources so the bar scales with screen density.
        barThickness = context.getResources().getDimensionPixelSize(R.dimen.d_8dp);
        padding = context.getResources().getDimensionPixelSize(R.dimen.d_12dp);
        int width = getResources().getDimensionPixelSize(R.dimen.d_26dp);
        int height = getResources().getDimensionPixelSize(R.dimen.d_24dp);
        thumbBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.seekbar_thumb)).getBitmap();
        // The thumb drawable is scaled once to a fixed size here, not on each draw.
        thumbBitmap = ImageUtils.resizeImage(thumbBitmap, width, height);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private int getSeekLength() {
        int L;
        if (orientation == HORIZONTAL) {
            L = getWidth();
        } else {
            L = getHeight();
        }
        // The padding is removed from both ends, so a thumb at 0 or at max sits inside the view.
        return L - padding * 2;
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: each layer is painted over the one before it, so the thumb stays on top
        // of the filled part.
        drawTrack(canvas);
        drawProgress(canvas);
        if (showThumb)
            drawThumb(canvas);
    }

    public void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            // postInvalidate only asks for a redraw, and it may be called off the UI thread, for
            // example from a playback timer.
            postInvalidate();
        }
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            // Orientation swaps which side is the length, so a new layout pass is requested, not
            // just a redraw.
            requestLayout();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

}
