/*
 * Draws a half-circle gauge whose needle animates between values from 0 to maxValue. onSizeChanged
 * computes the centre and size and pre-renders the three-colour dial and hub into a bitmap. Each
 * frame, onDraw only copies that bitmap and draws the rotated needle. setValue records the old and
 * new values and starts the animation, and getNeedleRotation keeps calling invalidate until the
 * elapsed fraction of duration passes 1. setDuration gives that animation length in milliseconds.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class MeterView extends View {
    private Bitmap dialBitmap;
    private Paint strokePaint;
    private float centerX;
    private float centerY;
    private float size;
    private float currentValue;
    private float previousValue;
    private float maxValue = 100;
    private long startTime;
    private long duration;
    private Interpolator interpolator;
    private boolean animating;
    private Paint dialPaint;

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private void updateLayout() {
        size = Math.min(getWidth(), getHeight());
        // The pivot sits a quarter size below the middle so the upper half-circle fits. For a
        // 200x100 view, size is 100, centerX 100 and centerY 75.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2 + size / 4f;
    }

    private void drawDial(Canvas canvas) {
        canvas.drawBitmap(dialBitmap, 0, 0, dialPaint);
    }

    /**
     * The needle is drawn pointing up as a triangle with base size/10 and length size/2, with a
     * half-circle cap below the pivot, and is then rotated. It is filled because buildDialBitmap
     * leaves strokePaint in FILL style.
     */
    private void drawNeedle(Canvas canvas) {
        canvas.save();
        canvas.rotate(getNeedleRotation(), centerX, centerY);
        float width = size / 10;

        Path path = new Path();
        path.moveTo(centerX - width / 2, centerY);
        path.lineTo(centerX, centerY - size / 2);
        path.lineTo(centerX + width / 2, centerY);
        path.arcTo(new RectF(centerX - width / 2, centerY - width / 2, centerX
                + width / 2, centerY + width / 2), 0, 180);
        path.close();
        strokePaint.setColor(Color.GRAY);
        canvas.drawPath(path, strokePaint);

        canvas.restore();
    }

    private void buildDialBitmap() {
        if (dialBitmap != null)
            dialBitmap.recycle();
        // The bitmap covers the whole view and uses the size and centre from updateLayout, which
        // must run first.
        dialBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dialBitmap);

        // For size 100 the band is 20 wide, the hub radius is 5 and its white border is 2.5.
        final float BAND_WIDTH = size / 5;
        final float INNER_RADIUS = size / 20;
        final float BORDER_WIDTH = size / 40;

        // The stroke style and width are reset on every build, so later size changes use the
        // current band width.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(BAND_WIDTH);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(BAND_WIDTH);

        RectF rect = new RectF();
        // The arc rectangle is inset by half the band so the stroke stays inside radius size/2.
        rect.left = centerX - size / 2 + BAND_WIDTH / 2;
        rect.top = centerY - size / 2 + BAND_WIDTH / 2;
        rect.right = centerX + size / 2 - BAND_WIDTH / 2;
        rect.bottom = centerY + size / 2 - BAND_WIDTH / 2;

        strokePaint.setColor(Color.parseColor("#2eca75"));
        // Android angles start at 3 o'clock and run clockwise. These three 58-degree bands with
        // 3-degree gaps therefore span the upper half, from the left (180) to the right (360).
        canvas.drawArc(rect, 180, 58, false, strokePaint);
        strokePaint.setColor(Color.parseColor("#dfd706"));
        canvas.drawArc(rect, 241, 58, false, strokePaint);
        strokePaint.setColor(Color.parseColor("#db5a04"));
        canvas.drawArc(rect, 302, 58, false, strokePaint);

        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, INNER_RADIUS + BORDER_WIDTH,
                strokePaint);
        strokePaint.setColor(Color.parseColor("#e4e9e9"));
        canvas.drawCircle(centerX, centerY, INNER_RADIUS, strokePaint);
    }

    private void startAnimation() {
        startTime = System.currentTimeMillis();
        animating = true;
        invalidate();
    }

    private float getNeedleRotation() {
        long currentTime = System.currentTimeMillis();
        // Before any setValue, startTime is 0, so elapsed is huge, clamps to 1, and the needle
        // rests at currentValue.
        float elapsed = (float) (currentTime - startTime) / duration;

        if (1.0f < elapsed) {
            animating = false;
            elapsed = 1.0f;
        }

        // Without an interpolator the needle moves linearly.
        if (interpolator != null)
            elapsed = interpolator.getInterpolation(elapsed);
        float value = previousValue + (currentValue - previousValue) * elapsed;
        // Maps 0 to -90 (left), half of maxValue to 0 (up) and maxValue to 90 (right).
        float rotation = value / maxValue * 180 - 90;

        // Requesting another frame from inside onDraw keeps the animation going until elapsed
        // clamps.
        if (animating)
            invalidate();
        return rotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDial(canvas);
        drawNeedle(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // updateLayout runs before buildDialBitmap because the bitmap geometry depends on size and
        // centre.
        updateLayout();
        buildDialBitmap();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setValue(float value) {
        // Values outside 0..maxValue are ignored; maxValue is 100, the percentages MemoryMeter sets.
        if (0.0f <= value && value <= maxValue) {
            // The new animation starts from the last target, not from where a running animation's
            // needle currently is.
            previousValue = currentValue;
            currentValue = value;
            startAnimation();
        }
    }
}
