/*
 * Arranges children left to right and wraps them onto a new row when the next child would pass the
 * available width, like a flow layout. onMeasure measures each child with its margins, groups the
 * children into rows and records each row's height. onLayout then places the children from those
 * stored rows, so it depends on the lists from the latest measure pass. Spacing between cells and
 * between rows comes from the d_10dp resource, or from the view's styled attributes when it is
 * inflated from XML.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.bylshop.R;

import java.util.ArrayList;
import java.util.List;

public class RowWrapLayout extends ViewGroup {
	private int verticalSpacing = getResources().getDimensionPixelSize(
			R.dimen.d_10dp);
	private int horizontalSpacing = getResources().getDimensionPixelSize(
			R.dimen.d_10dp);

	/**
	 * Parallel lists filled by onMeasure: rowHeights.get(i) is the height given to rows.get(i).
	 * With no children both stay empty, and onLayout places nothing.
	 */
	private final List<List<View>> rows = new ArrayList<List<View>>();
	private final List<Integer> rowHeights = new ArrayList<Integer>();

	public RowWrapLayout(Context context) {
		super(context);
	}

	public RowWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	/**
	 * When this runs, a missing attribute falls back to 0 and not to the d_10dp default that the
	 * field initializers set. Index 1 of the styleable is read as the vertical spacing and index 0
	 * as the horizontal spacing.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				com.zalveno.qdguanghan.R.styleable.RowWrapLayout);
		verticalSpacing = a.getDimensionPixelOffset(1, 0);
		horizontalSpacing = a.getDimensionPixelOffset(0, 0);
		a.recycle();
	}

	/**
	 * Children get MarginLayoutParams because onMeasure and onLayout cast every child's params to
	 * that type to read its margins.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * Drops the row lists so the detached layout holds no references to its child views; the next
	 * measure pass rebuilds them.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		rows.clear();
		rowHeights.clear();
	}

	/**
	 * Each row starts again at the left padding, and top moves down by the row height stored in
	 * onMeasure. For every row except the last, that stored height already includes
	 * verticalSpacing. On top of the running offsets, children after the first in a row are
	 * shifted by horizontalSpacing, and rows after the first are shifted by verticalSpacing.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int rowsCount = rows.size();
		for (int i = 0; i < rowsCount; ++i) {
			int rowHeight = rowHeights.get(i);
			List<View> row = rows.get(i);
			int columnCount = row.size();
			for (int j = 0; j < columnCount; ++j) {
				View child = row.get(j);
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();
				int childLeft = left + lp.leftMargin;
				int childTop = top + lp.topMargin;
				if (j != 0) {
					childLeft += horizontalSpacing;
				}
				if (i != 0) {
					childTop += verticalSpacing;
				}
				child.layout(childLeft, childTop, childLeft
						+ child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			left = getPaddingLeft();
			top += rowHeight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		rows.clear();
		rowHeights.clear();
		final int specWidth = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		final int specHeight = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec)
				+ getPaddingTop() + getPaddingBottom();
		int width = -getPaddingLeft() - getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();

		int cellHeight = 0;
		int cellWidth = 0;
		int rowWidth = 0;
		int rowHeight = 0;

		// Row bookkeeping always happens. The size comes from the rows only when at least one
		// dimension is not EXACTLY; with both exact it comes from the spec.
		{
			List<View> row = new ArrayList<View>();
			int count = getChildCount();
			for (int i = 0; i < count; ++i) {
				View child = getChildAt(i);
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				MarginLayoutParams lp = (MarginLayoutParams) child
						.getLayoutParams();
				cellWidth = child.getMeasuredWidth() + lp.leftMargin
						+ lp.rightMargin;
				cellHeight = child.getMeasuredHeight() + lp.topMargin
						+ lp.bottomMargin;
				// The wrap test leaves out the spacing that would come before the cell. Example:
				// widthSize 300, spacing 10, three cells 100 wide and 40 tall. The first two give
				// rowWidth 210, and the third gives 210+100 > 300, so it wraps. The closed row is
				// stored with height 50 (40 plus spacing), and the new row holds the third cell.
				if (rowWidth + cellWidth > widthSize) {
					rowHeight += verticalSpacing;
					width = Math.max(rowWidth, widthSize);
					height += rowHeight;
					rowHeights.add(rowHeight);
					rowHeight = cellHeight;
					rows.add(row);
					row = new ArrayList<View>();
					row.add(child);
					rowWidth = cellWidth;
				} else {
					if (i != 0) {
						rowWidth += horizontalSpacing;
					}
					rowWidth += cellWidth;
					rowHeight = Math.max(rowHeight, cellHeight);
					row.add(child);
				}
				// The last child always closes the open row. The row's tallest cell is added as
				// that row's height.
				if (i == count - 1) {
					rows.add(row);
					width = Math.max(cellWidth, width);
					height += rowHeight;
					rowHeights.add(rowHeight);
				}
			}

			if (specWidth != MeasureSpec.EXACTLY || specHeight != MeasureSpec.EXACTLY) {
				heightSize = height;
				widthSize = width;
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}
}
