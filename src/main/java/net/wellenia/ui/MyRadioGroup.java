/*
 * Lays out radio buttons in one horizontal row, with each child overlapping the one before it by
 * overrideValue pixels (10 by default). onMeasure adds up the child widths, subtracts the overlaps
 * and stores the total in contentWidth. onLayout reads that value to center the row, so it depends
 * on a measure pass having run first. Each constructor sets gravity to left.
 */
package net.wellenia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalveno.appbase.utils.Log;

public class MyRadioGroup extends RadioGroup {

	private static final String logTag = MyRadioGroup.class.getName();

	// horizontal overlap in pixels between neighbouring children
	private int overrideValue;
	private int gravity;
	/**
	 * Written by onMeasure and read by onLayout when centering; includes padding and subtracts
	 * overlaps.
	 */
	private int contentWidth;

	public MyRadioGroup(Context context) {
		super(context);
		overrideValue = 10;
		gravity = Gravity.LEFT;
		contentWidth = 0;
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		overrideValue = 10;
		gravity = Gravity.LEFT;
		contentWidth = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.log(logTag, "onLayout : changed_" + changed + " l_" + l + " t_" + t + " r_" + r + " b_" + b);
		
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		switch (gravity) {
		case Gravity.LEFT:

			break;

		case Gravity.RIGHT:
			childLeft = getRight() - getLeft() + getPaddingLeft() - getMeasuredWidth();
			break;

		case Gravity.CENTER_HORIZONTAL:
			// For example, with r - l = 300 and contentWidth = 180, the first child starts at
			// paddingLeft + 60.
			childLeft += (r - l - contentWidth) / 2;
			break;
		default:
			break;

		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child must be a RadioButton, or this cast throws ClassCastException.
			RadioButton childView = (RadioButton) getChildAt(i);
			// GONE children get no position and do not move childLeft forward.
			if (childView == null || childView.getVisibility() == View.GONE)
				continue;

			childView.setTypeface(Typeface.DEFAULT_BOLD);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			Log.log(logTag, "onLayout : childLeft" + childLeft);
			childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
			// the next child starts overrideValue pixels before this one ends
			childLeft += childWidth - overrideValue;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		contentWidth = 0;
		int contentHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != null) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				contentWidth += child.getMeasuredWidth();
				contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
			}
		}
		// For example, three 100-pixel children with no padding give 300 - 2 * 10 = 280. With no
		// children, count - 1 is -1, so overrideValue is added instead.
		contentWidth += getPaddingLeft() + getPaddingRight() - (overrideValue * (count - 1));
		contentHeight += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
		Log.log(logTag, "onMeasure : Width_" + resolveSize(contentWidth, widthMeasureSpec) + " Height_"
				+ resolveSize(getMeasuredHeight(), heightMeasureSpec));
	}

	/**
	 * The new overlap is used on the next measure and layout; this setter does not request a
	 * layout itself.
	 */
	public void setmOverrideValue(int overrideValue) {
		this.overrideValue = overrideValue;
	}
}
