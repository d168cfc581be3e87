package com.zalveno.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zalveno.tvui.widget.RecyclingNetworkImageView;

/**
 * Image view that draws nothing once its image is cleared or its bitmap has been recycled.
 */
public class RecyclingNetworkImageViewEx extends RecyclingNetworkImageView {
    private boolean hasImage = true;

    public RecyclingNetworkImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (hasImage) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean doDraw = true;
        Drawable drawable = getDrawable();
        // Drawing a recycled bitmap throws, so onDraw is skipped when the bitmap is gone or
        // recycled.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                doDraw = false;
            }
        }

        if (hasImage && doDraw) {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Tracks only the last setter call; a null image turns off drawing of both the view and
        // its children.
        hasImage = bitmap != null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasImage = drawable != null;
    }

}
