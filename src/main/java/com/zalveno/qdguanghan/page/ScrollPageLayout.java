/*
 * Holds one Win8Layout row inside a horizontal scroll view with its scroll bar hidden, and scrolls
 * it when focus moves within the row. onMovingFocus measures the new cell's distance from each
 * visible edge. If one is under its threshold, it smooth-scrolls so the cell sits its padding from
 * that edge, shifted by the offset; otherwise the scroll is left alone. Paddings, thresholds and
 * offsets are all 0 until their setters are called.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

/**
 * A page that scrolls its row of cells (the Win8 layout) sideways so that the selected cell stays
 * in view: a cell closer to an edge than that side's threshold is brought to that side's padding
 * from it, moved on by the scroll offset.
 */
public abstract class ScrollPageLayout extends HorizontalScrollView implements OnMovingFocusListener {

	/**
	 * A focus row of cells with a gap between them.
	 */
	public static class Win8Layout extends FocusLinearLayout {
		private int gap;

		public Win8Layout(Context context) {
			super(context);
		}

		public void setGap(int gap) {
			this.gap = gap;
		}

		/**
		 * Adds the cell after the others, keeping its own size; it spans columns by rows cells.
		 */
		@Override
		public void addView(View child, int columns, int rows) {
			LayoutParams params = generateLayoutParams(child.getLayoutParams());
			// The first cell gets no left margin, so the gap lies only between cells; columns and
			// rows are not used here.
			params.leftMargin = getChildCount() > 0 ? gap : 0;
			addView(child, params);
		}
	}

	private Win8Layout win8;
	private int leftScrollPadding;
	private int rightScrollPadding;
	private int scrollOffsetX;
	private int scrollOffsetY;
	private int leftScrollThreshold;
	private int rightScrollThreshold;

	public ScrollPageLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollPageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		win8 = new Win8Layout(context);
		// The row wraps its width, so it can grow wider than this view and be scrolled.
		addView(win8, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public Win8Layout getWin8() {
		return win8;
	}

	public void setLeftScrollPadding(int padding) {
		leftScrollPadding = padding;
	}

	public void setRightScrollPadding(int padding) {
		rightScrollPadding = padding;
	}

	public void setScrollOffset(int x, int y) {
		scrollOffsetX = x;
		scrollOffsetY = y;
	}

	public void setLeftScrollThreshold(int threshold) {
		leftScrollThreshold = threshold;
	}

	public void setRightScrollThreshold(int threshold) {
		rightScrollThreshold = threshold;
	}

	@Override
	public void onMovingFocus(int position, View newFocus, View oldFocus) {
		// left and right are the cell's distances to the visible left and right edges. Example:
		// width 1000, scrollX 200 and a cell from 1100 to 1300 give left 900 and right -100; with
		// a right threshold of 50, the target is 1300 + rightScrollPadding - 1000.
		int left = newFocus.getLeft() - getScrollX();
		int right = getWidth() - (newFocus.getRight() - getScrollX());
		int newScrollX;
		// The left edge is checked first, so a cell too near both edges is aligned to the left.
		if (left < leftScrollThreshold) {
			newScrollX = newFocus.getLeft() - leftScrollPadding;
		} else if (right < rightScrollThreshold) {
			newScrollX = newFocus.getRight() + rightScrollPadding - getWidth();
		} else {
			return;
		}
		// scrollOffsetX shifts every target, and the y target is always scrollOffsetY.
		smoothScrollTo(newScrollX + scrollOffsetX, scrollOffsetY);
	}
}
