/*
 * A View that draws a vertical wheel of items from an AbstractWheelTextAdapter. It lays the item
 * views out in a private LinearLayout that is never attached and draws that layout shifted on the
 * canvas. currentItem and scrollingOffset together say where the wheel stands. WheelScroller
 * reports drags, flings and key turns as distances to doScroll, which moves currentItem one row at
 * a time and keeps the rest as offset; onJustify then turns the wheel onto a whole row. Before
 * each measure and draw, rebuildItems matches the laid-out views to the range around the current
 * item, reusing views through WheelRecycle.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of items: the current item sits in the middle row, a drag or fling (WheelScroller)
 * or the up/down keys turn the wheel, and the changing listeners hear every change of the current
 * item.
 */
public class WheelView extends View {

	/** Items shown above and below the visible ones, so rows enter the view whole while turning */
	private static final int EXTRA_ITEMS = 1;

	/** Duration of a turn by one item with a key, in ms */
	private static final int KEY_SCROLLING_DURATION = 200;

	private int currentItem = 0;
	/**
	 * Rows shown at once; also the divisor for the row height before any item has been measured.
	 */
	private int visibleItems = 5;
	/**
	 * Cached height of one row, taken from the first measured item; 0 means not known yet.
	 */
	private int itemHeight = 0;

	private AbstractWheelTextAdapter viewAdapter;

	// The item views, from item firstItem down
	private LinearLayout itemsLayout;
	/**
	 * Index of the item whose view is itemsLayout's first child. It may be negative, since rows
	 * beyond the ends are filled with out-of-range views.
	 */
	private int firstItem;

	private WheelScroller scroller;
	/**
	 * Pixels the wheel is turned past the current item's row; a positive value moves the rows
	 * down, towards earlier items.
	 */
	private int scrollingOffset;

	private WheelRecycle recycle = new WheelRecycle(this);
	/**
	 * Called in the order they were added; a listener added twice hears each change twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Drawable centerDrawable;

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new WheelScroller(context, scrollingListener);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_center);
		setFocusable(true);
	}

	private WheelScroller.ScrollingListener scrollingListener = new WheelScroller.ScrollingListener() {
		@Override
		public void onStarted() {
		}

		@Override
		public void onScroll2(int distance) {
			doScroll(distance);
		}

		@Override
		public void onFinished() {
			// Once the scroller stops, the wheel rests on the current item with no offset left.
			scrollingOffset = 0;
			invalidate();
		}

		@Override
		public void onJustify() {
			// The value passed on is the turn still needed to end on a whole row. For example,
			// with rows of 60, an offset of 40 gives 40 - 60 = -20, while an offset of 20 stays
			// 20.
			int offset = scrollingOffset;
			int height = getItemHeight();
			int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
			// Past half a row the wheel moves on to the next item, except over its ends.
			if (offset > height / 2 && currentItem > 0) {
				offset -= height;
			} else if (offset < -height / 2 && currentItem < count - 1) {
				offset += height;
			}
			// A leftover of one pixel or less starts no scroll.
			if (Math.abs(offset) > 1) {
				scroller.startScroll(offset, 0);
			}
		}
	};

	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * Sets the adapter; the items shown are made again from it.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Views from the old adapter must not be reused, and the row height is measured again from
		// the new items.
		recycle.clearAll();
		itemsLayout.removeAllViews();
		itemHeight = 0;
		scrollingOffset = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item of the index the current one; an index outside the adapter's items is
	 * ignored (the wheel is not cyclic).
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		if (index != currentItem) {
			// Jumping straight to an item drops any partial turn; listeners get the old index,
			// then the new one.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * The wheel stops at its first and last items.
	 */
	public boolean isCyclic() {
		return false;
	}

	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		// The first item view is used only after it has been measured. Until then the view height
		// split by visibleItems serves as an estimate and is not cached.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			return itemHeight;
		}
		return getHeight() / visibleItems;
	}

	/**
	 * Turns the wheel by the distance: each whole row of it changes the current item.
	 */
	private void doScroll(int delta) {
		// e.g. rows of 60, current 5, offset 20 plus a delta of 110 gives 130: count is 2 and pos
		// is 3, so current becomes 3 and 130 - 120 = 10 stays as offset.
		scrollingOffset += delta;
		int height = getItemHeight();
		// With no known row height or no adapter, the distance is only added up.
		if (height <= 0 || viewAdapter == null) {
			return;
		}
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int itemsCount = viewAdapter.getItemsCount();
		// Past an end, the item stops at 0 or at the last, and count becomes the rows actually
		// moved, so the rest stays in the offset as a pull beyond the end.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// setCurrentItem clears scrollingOffset, so the value is saved first and the rows just
		// passed are taken off it afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * height;
		// An offset beyond the view height is folded back to between one and two view heights;
		// e.g. a view of 300 and an offset of 700 give 100 + 300 = 400.
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
		invalidate();
	}

	/**
	 * The items to keep as views: the visible ones and one more at each end, following the rows
	 * the wheel is turned by.
	 */
	private ItemsRange getItemsRange() {
		// e.g. current 10 and 5 visible with no offset: first is 10 - 2 - 1 = 7 and count is 7, so
		// items 7 to 13. An offset of 130 with rows of 60 moves that to 5 to 11.
		int first = currentItem - visibleItems / 2 - EXTRA_ITEMS;
		int height = getItemHeight();
		if (height > 0) {
			first -= scrollingOffset / height;
		}
		return new ItemsRange(first, visibleItems + 2 * EXTRA_ITEMS);
	}

	/**
	 * Puts the views of the items range in itemsLayout, reusing those already there and the
	 * recycled ones.
	 */
	private void rebuildItems() {
		ItemsRange range = getItemsRange();
		if (itemsLayout.getChildCount() > 0) {
			firstItem = recycle.recycleItems(itemsLayout, firstItem, range);
		}
		// With no views left, at the start or after all were put away, the range begins fresh at
		// its first index.
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getFirst();
		}
		// Views missing above the kept ones are added at the top, counting down from firstItem -
		// 1. None are added when firstItem is already at or before the range start.
		for (int i = firstItem - 1; i >= range.getFirst(); i--) {
			addItemView(i, true);
		}
		firstItem = Math.min(firstItem, range.getFirst());
		// The index after the last kept view is firstItem plus the child count, and views are
		// appended from there up to the range's last index; e.g. first 7 with 4 children appends
		// 11 to 13.
		for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getLast(); i++) {
			addItemView(i, false);
		}
	}

	private void addItemView(int index, boolean first) {
		if (viewAdapter == null) {
			return;
		}
		// Indexes beyond either end still get a view, built from an out-of-range view with -1, so
		// every row position of the range is filled at the ends of the list.
		boolean inRange = index >= 0 && index < viewAdapter.getItemsCount();
		View convertView = inRange ? recycle.getRecycledItem() : recycle.getOutOfRangeItem();
		View view = viewAdapter.getItem(inRange ? index : -1, convertView, itemsLayout);
		itemsLayout.addView(view, first ? 0 : itemsLayout.getChildCount());
	}

	private void measureItems(int width) {
		// The width is fixed and the height is unbounded, so each item gets its natural height and
		// the layout grows to hold them all.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Items are built before measuring because the wanted height comes from the first item's
		// measured height.
		rebuildItems();
		measureItems(width - getPaddingLeft() - getPaddingRight());

		// e.g. rows of 60, 5 visible and padding of 10 top and bottom give 320; AT_MOST cuts this
		// to the parent's limit, and EXACTLY replaces it.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// itemsLayout is not a child, so it is laid out here by hand at the origin, and onDraw
		// moves it into place.
		layoutItems(r - l);
	}

	private void layoutItems(int width) {
		int itemsWidth = width - getPaddingLeft() - getPaddingRight();
		measureItems(itemsWidth);
		itemsLayout.layout(0, 0, itemsWidth, itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Rebuilt on every draw because a scroll only invalidates; the views must follow the new
		// current item and offset before they are drawn.
		rebuildItems();
		layoutItems(getWidth());

		// e.g. rows of 60, current 10, firstItem 7 and a view 300 high: top is 180 - 120 = 60, and
		// translating by -60 puts item 10 at 120 to 180, centred on 150.
		int height = getItemHeight();
		// The middle of the current item's row lies on the middle of the view.
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.save();
		canvas.translate(getPaddingLeft(), -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();

		int center = getHeight() / 2;
		// Drawn after the items, so it lies over them, one row high at the middle of the view.
		centerDrawable.setBounds(0, center - height / 2, getWidth(), center + height / 2);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			// Touches are consumed even when the wheel is disabled or has no adapter, so they
			// never pass on.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Keeps a scrolling parent from taking the drag away once the finger moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return scroller.onTouchEvent(event);
	}

	/**
	 * Up and down turn the wheel by one item while there is one that way; at an end the key moves
	 * the focus on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (viewAdapter != null) {
			int count = viewAdapter.getItemsCount();
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP && currentItem > 0) {
				scroll(-1);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && currentItem < count - 1) {
				scroll(1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns the wheel by the number of items (negative: towards the first).
	 */
	private void scroll(int itemsToScroll) {
		// e.g. scroll(1) with rows of 60 and no offset asks WheelScroller for 60 over 200 ms; any
		// offset left over is added to that.
		scroller.startScroll(itemsToScroll * getItemHeight() + scrollingOffset, KEY_SCROLLING_DURATION);
	}
}
