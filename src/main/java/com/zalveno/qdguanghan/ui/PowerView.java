/*
 * Draws one of two images through a mask, sliding it horizontally over about 200 ms, with the
 * result centred in the view. onSizeChanged must run before drawing: it sizes an offscreen buffer
 * to the mask's aspect ratio and rescales the mask and both images to the buffer height. Each draw
 * clears the buffer, paints the chosen image at the animated offset, keeps only the pixels under
 * the mask and copies the buffer to the screen.
 */
package com.zalveno.qdguanghan.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.animation.Interpolator;

public class PowerView extends View {

	private boolean reversed;

	private boolean animating;

	private long startTime;

	private Bitmap maskSource;

	private Bitmap firstBitmap;

	private Bitmap secondBitmap;

	private Bitmap firstScaled;

	private Bitmap secondScaled;

	private Bitmap mask;

	private float offsetRange;

	// offscreen buffer
	private Bitmap buffer;


	private Canvas bufferCanvas;

	private Paint paint;

	private Interpolator interpolator;

	protected PowerView() {
		super(null);
	}

	private void drawFrame(Canvas canvas) {
		// Clear the buffer
		buffer.eraseColor(0);

		paint.setFilterBitmap(false);
		// Paint the image into the offscreen buffer
		Bitmap bitmap = reversed ? firstScaled : secondScaled;
		bufferCanvas.drawBitmap(bitmap, getOffsetX(), 0, paint);

		// Mask out the buffer using the mask
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// DST_IN keeps the image's pixels only where the mask has alpha, scaled by that alpha. The
		// xfermode is reset afterwards so the final copy to the screen draws normally.
		bufferCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		// Draw the buffer
		canvas.drawBitmap(buffer, (getWidth() - mask.getWidth()) / 2, (getHeight() - mask.getHeight()) / 2, paint);
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (null != bitmap) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float viewAspect = (float) w / (float) h;// 视图宽高比
		float realAspect = (float) maskSource.getWidth() / maskSource.getHeight();// 图片宽高比

		int bufferW = w;
		int bufferH = h;
		// Fits the buffer inside the view while keeping the mask's aspect ratio. Example: a
		// 400×100 view (aspect 4) with a 200×100 mask (aspect 2) takes the first branch, giving a
		// 200×100 buffer.
		if (viewAspect > realAspect) {
			// PowerView 宽度伸展过多，按高度适配
			bufferW = (int) (bufferH * realAspect);
		} else {
			// PowerView 高度伸展过多，按宽度适配
			bufferH = (int) (bufferW / realAspect);
		}

		if (null != buffer) {
			buffer.recycle();
		}

		buffer = Bitmap.createBitmap(bufferW, bufferH, Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);

		recycleBitmap(firstScaled);
		recycleBitmap(secondScaled);
		recycleBitmap(mask);

		mask = Bitmap.createScaledBitmap(maskSource, bufferW, bufferH, true);
		secondScaled = Bitmap.createScaledBitmap(secondBitmap, (int) ((float) bufferH * secondBitmap.getWidth() / secondBitmap.getHeight()), bufferH, true);
		firstScaled = Bitmap.createScaledBitmap(firstBitmap, (int) ((float) bufferH * firstBitmap.getWidth() / firstBitmap.getHeight()), bufferH, true);
		// The range is negative when the first image is wider than the mask, and the slide then
		// moves the image left by its extra width.
		offsetRange = mask.getWidth() - firstScaled.getWidth();
	}

	private float getOffsetX() {
		long now = System.currentTimeMillis();
		final int ANIM_DURATION = 200;// 动画时长 0.2秒
		// Elapsed time over 200 ms, clamped to 1, which also ends the animation; for example, 100
		// ms elapsed gives 0.5 before the interpolator. While animating, invalidate asks for
		// another frame, so each draw schedules the next.
		float ratio = (float) (now - startTime) / ANIM_DURATION;
		if (1 < ratio) {
			ratio = 1;
			animating = false;
		}
		ratio = interpolator.getInterpolation(ratio);
		if (animating) {
			invalidate();
		}
		// When reversed, the offset runs from offsetRange back to 0; otherwise it runs from 0 to
		// offsetRange.
		return reversed ? offsetRange * (1 - ratio) : offsetRange * ratio;
	}

}
