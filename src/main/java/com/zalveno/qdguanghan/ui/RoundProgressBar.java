/*
 * Draws a circular progress indicator: a full ring in one colour, a progress arc or filled sector
 * in another, and, for the ring style, the progress number with a unit label beneath it. Colours,
 * sizes, max, text visibility and style come from XML attributes in the constructor and can be
 * changed by setters. setProgress clamps the value and requests a redraw from any thread.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;

/**
 * 圆环进度条
 */
public class RoundProgressBar extends View {
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int circleColor;

	/**
	 * 圆环进度的颜色
	 */
	private int circleProgressColor;

	/**
	 * 中间进度文字的颜色
	 */
	private int textColor;

	/**
	 * 中间进度文字的字体大小
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundProgressWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 是否显示中间的进度
	 */
	private boolean showText;

	/**
	 * 圆环进度的风格，有实心和空心两种
	 */
	private int style;

	public RoundProgressBar(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attributeSet, int i){
		super(context, attributeSet, i);
		paint = new Paint();

		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundProgressBar);

		// Attributes are read by index into R.styleable.RoundProgressBar, so these numbers must
		// match that array's order. The defaults are a red ring, green progress and text, 15 px
		// text, 5 px width, max 100, text shown and style 0.
		circleColor = typedArray.getColor(1, Color.RED);
		circleProgressColor = typedArray.getColor(2, Color.GREEN);
		textColor = typedArray.getColor(5, Color.GREEN);
		textSize = typedArray.getDimension(7, 15);
		roundProgressWidth = typedArray.getDimension(3, 5);
		max = typedArray.getInteger(0, 100);
		showText = typedArray.getBoolean(6, true);
		style = typedArray.getInt(4, 0);

		typedArray.recycle();
	}

	public int getCricleColor() {
		return circleColor;
	}


	public int getCricleProgressColor() {
		return circleProgressColor;
	}


	public synchronized int getMax() {
		return max;
	}


	public synchronized int getProgress() {
		return progress;
	}


	public float getRoundProgressWidth() {
		return roundProgressWidth;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Half the width is used for both centre coordinates, so the drawing assumes a square
		// view. The radius is pulled in by half the stroke so the ring stays inside the view: a
		// width of 100 with a stroke of 5 gives centre 50 and radius 47.
		int center = this.getWidth() / 2;
		float cx = center;

		int radius = (int) (cx - roundProgressWidth / 2);

		paint.setColor(circleColor);//设置画笔颜色
		paint.setStyle(Paint.Style.STROKE);//设置在轮廓上绘制
		paint.setStrokeWidth(roundProgressWidth);//设置画笔宽度
		paint.setAntiAlias(true);//抗锯齿
		canvas.drawCircle(cx, cx, radius, paint);
		Log.d("log", "" + center);

		paint.setAntiAlias(true);//消除锯齿效果
		paint.setStrokeWidth(0);//设置画笔宽度0
		paint.setColor(textColor);//设置画笔颜色
		paint.setTextSize(textSize);//设置字体的大小
		float measureText = paint.measureText(String.valueOf(progress));// 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

		// Text appears only for the ring style with non-negative progress. The number's baseline
		// sits on the centre, and the unit label, 5 px smaller, sits textSize - 3 px lower.
		if (showText && progress >= 0 && style == 0) {
			canvas.drawText(String.valueOf(progress), cx - measureText / 2, cx, paint);
			paint.setTextSize(textSize - 5);
			canvas.drawText("秒", cx - paint.measureText("秒") / 2, cx + (textSize - 3), paint);
		}

		paint.setStrokeWidth(roundProgressWidth);//设置画笔宽度
		paint.setColor(circleProgressColor);//设置画笔颜色
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

		switch (style) {
			case 0: {
				paint.setStyle(Paint.Style.STROKE);
				// The arc starts at 270 degrees, the top, and sweeps clockwise. The sweep uses
				// integer maths: progress 30 of max 100 gives 108 degrees.
				canvas.drawArc(oval, 270, 360*progress/max, false, paint);
				break;
			}

			case 1: {
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// A filled sector from 0 degrees (three o'clock) drawn through the centre; nothing
				// is drawn at zero progress.
				if (progress != 0) {
					canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
				}
				break;
			}
		}
	}


	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}


	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}


	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}else {
			this.max = max;
		}
	}


	/**
	 * Values above max are clamped; for example, 150 with max 100 stores 100. postInvalidate lets
	 * this be called off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			this.postInvalidate();
		}

	}

	/**
	 * Like the colour and text setters, this does not invalidate the view, so the change shows at
	 * the next redraw.
	 */
	public void setRoundProgressWidth(float roundWidth){
		this.roundProgressWidth = roundWidth;
	}

	public void setTextColor(int textColor){
		this.textColor = textColor;
	}

	public void setTextSize(float textSize){
		this.textSize = textSize;
	}

}
