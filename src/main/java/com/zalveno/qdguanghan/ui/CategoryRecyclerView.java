/*
 * Shows a grid of content items that is driven by D-pad keys, keeps the row being moved to near
 * the vertical center, and draws a moving focus highlight through the inner
 * RecyclerViewFocusHelper. Key downs go to that helper. It works out targetPosition from
 * currentPosition and the span count, selects the matching child and smooth-scrolls to it. The
 * public onScrollStart, onScrolled and onScrollStop callbacks then clear the scrolling flag,
 * commit targetPosition into currentPosition and may ask the OnPageProcess listener for the next
 * page. notifyDataChanged appends newly loaded items, but while a scroll is running it only sets
 * hasPendingUpdate, and onScrollIdle applies the update later. ShoppingAdapter reads items from a
 * GetContentList model and can add one trailing bottom-bar row once every item is loaded.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.page.GridPage;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerView extends RecyclerView implements View.OnClickListener {

	/**
	 * The body is empty, so every log(...) call here only builds its string; only the Log.debug
	 * calls produce output.
	 */
	static void log(final String msg) {
	}

	private final String TAG = "CategoryRecyclerView";

	private boolean isDragging;
	/**
	 * These sizes are static and shared by all instances. initView loads them from dimension
	 * resources only while itemWidth is still 0, and ShoppingAdapter.onCreateViewHolder sizes its
	 * positional items with them.
	 */
	public static int itemWidth;
	public static int itemHeight;
	public static int itemPadding;

	/**
	 * currentPosition is the adapter position of the selected item. targetPosition is where a
	 * vertical move is heading, and Integer.MAX_VALUE means no move is pending; onScrollStop
	 * copies the target into currentPosition.
	 */
	private int currentPosition;
	private int targetPosition;
	private RecyclerViewFocusHelper focusHelper;
	/**
	 * computeOffset sets scrollDistance to the length of the current scroll, and onScrolled counts
	 * it down. scrollOffset sums the distances passed to onScrolled and is reset to 0 when focus
	 * is lost.
	 */
	private int scrollDistance;
	private int scrollOffset;
	/**
	 * Counts key downs since the last key up: 1 is a first press and 2 or more is a held key.
	 */
	private int keyPressCount;
	/**
	 * computeOffset fills these on its first call, and later calls reuse them while centerOffset
	 * stays positive.
	 */
	private int centerOffset;
	private int centerLine;
	private int rowHeight;
	private int contentHeight;
	private int targetRow;
	private int lastRow;
	private int itemCount;
	private boolean hasPendingUpdate;
	/**
	 * getViewRect keeps the pinned focusRect only while scrollOffset stays between bottomLimit and
	 * topLimit. edgeMargin widens that range by 50 px at each end.
	 */
	private int topLimit;
	private int bottomLimit;
	private final int edgeMargin = 50;
	/**
	 * focusRect is a pinned highlight rectangle, and empty means not pinned. drawRect holds the
	 * last shadow rectangle drawn off the center line. targetLocationRect is the rectangle of the
	 * most recently selected view.
	 */
	private Rect focusRect = new Rect();
	private Rect drawRect = new Rect();
	private Rect targetLocationRect = new Rect();
	/**
	 * Guards isScrolling, hasPendingUpdate and isUpdating, and the handoff from targetPosition to
	 * currentPosition in onScrollStop.
	 */
	private final Object lock = new Object();
	private boolean isUpdating;
	private OnPageProcess pageProcessListener;
	private OnEdgeListener edgeListener;
	private OnEdgeMoveListener edgeMoveListener;
	private OnItemClickListener itemClickListener;
	private boolean isKeepFocus = false;
	/**
	 * When true, losing focus sends the grid back to position 0. When false, DOWN on the last row
	 * and LEFT from the first column return false so the key is not consumed.
	 */
	private boolean focusMoveOnLastRow = true;
	/**
	 * Set from the second key down onward. onScrolled then selects the target view while the
	 * scroll is still running.
	 */
	private boolean isKeyRepeat;
	private boolean isScrolling;
	private boolean isVerticalNav;
	boolean touchStarted = false;

	public CategoryRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * pageProcessListener is dereferenced without a null check, so setOnPageProcess must run
	 * before any scroll stops. The test compares a row distance with the span count: with 5
	 * columns, lastRow 10 and the current item in row 5, 10 - 5 = 5 <= 5, so the next page is
	 * requested.
	 */
	private void checkLoadNextPage() {
		if (pageProcessListener.hasNextPage()) {
			log("u  mOnPageProcess.onNeed() ");
			if (lastRow - getRow(currentPosition) <= getSpanCount()) {
				log("u  mOnPageProcess.onNext() ");
				pageProcessListener.loadNextPage();
			}
		}
	}

	/**
	 * Rows are 1-based. With 5 columns, positions 0-4 are row 1 and 5-9 are row 2; getRow(-1) also
	 * gives 1, because Java integer division truncates toward zero.
	 */
	private int getRow(final int position) {
		return position / getSpanCount() + 1;
	}

	private boolean isActivityDestroyed() {
		if (getContext() instanceof Activity) {
			final Activity activity = (Activity) getContext();
			// Activity.isDestroyed exists only from API 17, hence the version check.
			if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
				return true;
			}
		}
		return false;
	}

	private void initView() {
		if (itemWidth == 0) {
			itemHeight = getResources().getDimensionPixelSize(R.dimen.d_315dp);
			itemWidth = getResources().getDimensionPixelSize(R.dimen.d_230dp);
			itemPadding = getResources().getDimensionPixelSize(R.dimen.d_5dp);
		}
		itemCount = 0;
		currentPosition = 0;
		keyPressCount = 0;
		isScrolling = false;
		hasPendingUpdate = false;
		// Integer.MAX_VALUE marks no pending target. Enabling custom drawing order lets
		// getChildDrawingOrder hand the order to focusHelper.
		targetPosition = Integer.MAX_VALUE;
		focusHelper = new RecyclerViewFocusHelper(this);
		setChildrenDrawingOrderEnabled(true);
		// Calls super because this class's own setOnClickListener ignores its argument, so the
		// view is always its own click listener.
		super.setOnClickListener(this);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
				// 0 is RecyclerView.SCROLL_STATE_IDLE.
				if (newState == 0) {
					Log.debug("CategoryRecyclerView", "onScrollStateChanged....IDLE");
					onScrollIdle();
				}
			}

			@Override
			public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
			}
		});
	}

	/**
	 * A pending update is applied first; notifyDataChanged then posts onScrollIdle again after 300
	 * ms. Otherwise the visible masks are toggled, and 200 ms later the edge rect is reported, the
	 * masks are toggled back, and the Glide requests paused by vertical navigation are resumed.
	 */
	private void onScrollIdle() {
		if (hasPendingUpdate) {
			notifyDataChanged();
		} else {
			// Going by the code, true calls hideMask and false calls showMask on the visible
			// IMaskable children.
			setMaskState(true);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEdgeRect(false);
					setMaskState(false);
					if (!isActivityDestroyed()) {
						// Any exception thrown by Glide here is swallowed.
						try {
							Glide.with(getContext()).resumeRequests();
						} catch (final Exception e) {
						}
					}
				}
			}, 200);
		}
	}

	/**
	 * Uses the pending target if there is one, otherwise the current item. The position is turned
	 * into a child index by subtracting the first visible position: first visible 10 and target 17
	 * give child 7. The result is null when that child is not laid out.
	 */
	private View selectTargetView() {
		final int firstPosition = getFirstVisiblePosition();
		final int index = targetPosition == Integer.MAX_VALUE ? currentPosition : targetPosition;
		final View targetView = getChildAt(index - firstPosition);
		if (targetView != null) {
			if (!targetView.equals(getSelectView())) {
				focusHelper.setSelectedView(targetView, true);
			}
		}
		return targetView;
	}

	private void setMaskState(final boolean isShow) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child != null) {
				final int top = child.getTop();
				final int bottom = child.getBottom();
				final int height = getHeight();
				// Only children that straddle the top edge, sit fully inside, or straddle the
				// bottom edge are touched.
				if ((top < 0 && bottom > 0) || (top >= 0 && bottom < height) || (top < height && bottom > height)) {
					if (child instanceof IMaskable) {
						final IMaskable maskable = (IMaskable) child;
						if (isShow) {
							maskable.hideMask();
						} else {
							maskable.showMask();
						}
					}
				}
			}
		}
	}

	/**
	 * With isClear true, an empty Rect is sent. Otherwise left is 1 only in column 0 and right is
	 * 1 only when the column index is literally 4, whatever getSpanCount returns.
	 */
	private void updateEdgeRect(final boolean isClear) {
		if (edgeListener != null) {
			final Rect rect = new Rect();
			if (!isClear) {
				final int spanIndex = currentPosition % getSpanCount();
				rect.left = spanIndex == 0 ? 1 : 0;
				rect.right = 4 == spanIndex ? 1 : 0;
			}
			log("r clear: " + isClear + "  rect:" + rect);
			edgeListener.onEdge(rect);
		}
	}

	private void updateLayoutMetrics() {
		final int rowHeight = this.rowHeight;
		if (rowHeight > 0) {
			// Example: centerOffset 300, rowHeight 400 and lastRow 5 give bottomLimit 300 - 400*3
			// - 50 = -950, and contentHeight 2000 plus the vertical padding.
			bottomLimit = centerOffset - rowHeight * (lastRow - 2) - edgeMargin;
			contentHeight = lastRow * rowHeight + getPaddingBottom() + getPaddingTop();
		}
	}

	private int getFirstVisiblePosition() {
		// Reads the child at index 0, so callers need at least one laid-out child; onKeyDown
		// checks getChildCount first.
		return getChildViewHolder(getChildAt(0)).getLayoutPosition();
	}

	private int getSpanCount() {
		return ((GridLayoutManager) getLayoutManager()).getSpanCount();
	}

	/**
	 * Both overloads return this, so the framework's focus search never moves focus out of the
	 * grid; movement comes only from the key handling below.
	 */
	@Override
	public View focusSearch(final int direction) {
		return this;
	}

	@Override
	public View focusSearch(final View focused, final int direction) {
		return this;
	}

	public int getKeyDelay(final int keyCode) {
		// 300 ms for the first press and 0 while the key is held.
		if (keyPressCount == 1) {
			return 300;
		}
		return 0;
	}

	@Override
	protected int getChildDrawingOrder(final int childCount, final int i) {
		return focusHelper.getChildDrawingOrder(childCount, i);
	}

	/**
	 * The first call caches the centering geometry. Example: bounds 0-1080 and child 100-500 give
	 * length 400, centerOffset 340, centerLine 540, topLimit 290 and rowHeight 400. The call then
	 * returns 240, which is also stored as scrollDistance.
	 */
	public int computeOffset(final int childStart, final int childEnd, final int boundsStart,
	                         final int boundsEnd) {
		if (centerOffset <= 0) {
			final int length = childEnd - childStart;
			centerOffset = (boundsEnd - boundsStart - length) / 2;
			centerLine = length / 2 + centerOffset;
			topLimit = centerOffset - childStart + edgeMargin;
			rowHeight = length;
			updateLayoutMetrics();
		}
		final int offset = centerOffset - childStart;
		scrollDistance = Math.abs(offset);
		return offset;
	}

	/**
	 * Counts content items only; the adapter's getItemCount adds the bottom bar.
	 */
	public int getItemCount() {
		return getShoppingAdapter().getContentCount();
	}

	public View getSelectView() {
		return focusHelper.getSelectedView();
	}

	public int getSelectedViewIndex() {
		return focusHelper.getSelectedViewIndex();
	}

	public ShoppingAdapter getShoppingAdapter() {
		return (ShoppingAdapter) getAdapter();
	}

	/**
	 * Returns at once when the count is unchanged. While scrolling it only marks the update as
	 * pending. On the first load the whole data set is refreshed; after that only the new tail is
	 * inserted, so going from 20 to 40 items inserts 20 items starting at position 20.
	 */
	public void notifyDataChanged() {
		if (getShoppingAdapter().getContentCount() == itemCount) {
			return;
		}
		final boolean needScrollToFirstPos;
		synchronized (lock) {
			if (isScrolling) {
				hasPendingUpdate = true;
				return;
			}
			hasPendingUpdate = false;
			if (itemCount > 0 && getRow(currentPosition) == lastRow) {
				isUpdating = true;
			}
			final int lastItemCount = itemCount;
			itemCount = getShoppingAdapter().getContentCount();
			// Example: 23 items in 5 columns give getRow(22) = 22/5 + 1 = 5.
			lastRow = getRow(itemCount - 1);
			updateLayoutMetrics();
			if (lastItemCount == 0) {
				getAdapter().notifyDataSetChanged();
			} else {
				getAdapter().notifyItemRangeInserted(lastItemCount, itemCount - lastItemCount);
			}
			isUpdating = false;
			needScrollToFirstPos = lastItemCount == 0;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only after the first load, and only while focused, is the selection put on item
				// 0.
				if (needScrollToFirstPos && isFocused()) {
					currentPosition = 0;
					setSelectedViewIndex(0);
					setCurrentPosition(0);
				}
				onScrollIdle();
			}
		}, 300);
	}

	@Override
	public void onClick(final View v) {
		if (itemClickListener == null) {
			return;
		}
		// v is always this view itself, so the item comes from the helper's selected child, and
		// its layout position is used as the index into the adapter contents.
		final View selectView = focusHelper.getSelectedView();
		if (selectView != null) {
			final int index = getChildLayoutPosition(selectView);
			final ShoppingAdapter adapter = (ShoppingAdapter) getAdapter();
			final List<GetContentListData.Content> contents = adapter.getContents();
			final GetContentListData.Content content = contents.get(index);
			itemClickListener.onItemClick(selectView, index, content);
		}
	}

	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// With no items nothing is tracked. Gaining focus replays the idle handling. Losing focus
		// resets the navigation counters and, when focusMoveOnLastRow is set, unpins the rects,
		// returns to the top and clears the selection.
		if (itemCount == 0) {
			return;
		}
		focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			onScrollIdle();
		} else {
			isVerticalNav = false;
			keyPressCount = 0;
			scrollOffset = 0;
			if (focusMoveOnLastRow) {
				focusRect.setEmpty();
				targetLocationRect.setEmpty();
				currentPosition = 0;
				scrollToPosition(0);
				setSelectedView(null);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						onScrollIdle();
					}
				}, 300);
			}
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The helper handles the key first; only keys it does not consume reach RecyclerView's
		// default handling.
		if (!focusHelper.onKeyDown(keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (!focusHelper.onKeyUp(keyCode, event)) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The first touch drops the key-driven selection
		if (!touchStarted) {
			touchStarted = true;
			focusHelper.setSelectedView(null);
		}
		return super.onTouchEvent(event);
	}

	public void onScrollStart() {
		synchronized (lock) {
			log("s scrollStart()");
			isScrolling = true;
		}
	}

	/**
	 * isScrolling is not cleared here; onScrolled clears it. The next-page check runs outside the
	 * lock.
	 */
	public void onScrollStop() {
		synchronized (lock) {
			Log.debug("CategoryRecyclerView", "s scrollStop()");
			if (Integer.MAX_VALUE != targetPosition) {
				currentPosition = targetPosition;
			}
			targetPosition = Integer.MAX_VALUE;
		}
		checkLoadNextPage();
	}

	/**
	 * Going by these comparisons, scrolling toward later rows makes scrollOffset negative.
	 * Example: targetRow 4, rowHeight 400 and height 1080 give 120, so nothing happens until more
	 * than 120 px have been scrolled. After that, the end tests use exact equality.
	 */
	public void onScrolled(final int distance) {
		scrollOffset += distance;
		scrollDistance -= Math.abs(distance);
		if ((targetRow - 1) * rowHeight - getHeight() >= -scrollOffset) {

		} else {
			if (isKeyRepeat) {
				selectTargetView();
			}
			if (0 == scrollOffset || 0 == scrollDistance
					|| contentHeight - getHeight() == -scrollOffset) {
				synchronized (lock) {
					isScrolling = false;
				}
				postDelayed(new Runnable() {
					@Override
					public void run() {
						onScrollIdle();
					}
				}, 50);
			}
		}
	}

	/**
	 * Read when UP is pressed on the top row. It is separate from setKeepFocus, which configures
	 * the helper.
	 */
	public void enableKeepFocus() {
		isKeepFocus = true;
	}

	public void onTouchMove(final float x, final float y) {
		focusHelper.onTouchMove(x, y);
	}

	public void setOnPageProcess(final OnPageProcess onPageProcess) {
		pageProcessListener = onPageProcess;
	}

	public void setOnEdgeListener(final OnEdgeListener listener) {
		edgeListener = listener;
	}

	public void setOnEdgeMoveListener(final OnEdgeMoveListener listener) {
		edgeMoveListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setCurrentPosition(final int position) {
		currentPosition = position;
		// The helper re-applies its selection after the position changes.
		focusHelper.refreshSelection();
	}

	/**
	 * Reselects the target view, then copies its rectangle into focusRect through the helper's
	 * getViewRect and redraws.
	 */
	public void updateSelectView() {
		selectTargetView();
		if (getSelectView() != null) {
			focusHelper.getViewRect(getSelectView(), focusRect);
			postInvalidate();
		}
	}

	public void setExcludePadding(final boolean isExclude) {
		focusHelper.setExcludePadding(isExclude);
	}

	public void setFocusHighlightDrawable(final int resId) {
		focusHelper.setFocusHighlightDrawable(resId);
	}

	public void setFocusMoveOnLastRow(final boolean moveOnLastRow) {
		focusMoveOnLastRow = moveOnLastRow;
	}

	public void setFocusMovingDuration(final long duration) {
		focusHelper.setFocusMovingDuration(duration);
	}

	public void setFocusShadowDrawable(final int resId) {
		focusHelper.setFocusShadowDrawable(resId);
	}

	public void setKeepFocus(final boolean focus) {
		focusHelper.setKeepFocus(focus);
	}

	public void setOnChildViewSelectedListener(final OnChildViewSelectedListener listener) {
		focusHelper.setOnChildViewSelectedListener(listener);
	}

	/**
	 * Ignores every listener passed in; item clicks reach callers through setOnItemClickListener.
	 */
	@Override
	public final void setOnClickListener(final View.OnClickListener l) {
	}

	public void setOnMovingFocusListener(final OnMovingFocusListener listener) {
		focusHelper.setOnMovingFocusListener(listener);
	}

	public void setSelectedView(final View view) {
		focusHelper.setSelectedView(view);
	}

	public void setSelectedViewIndex(final int index) {
		focusHelper.setSelectedViewIndex(index);
	}

	public void setState(final int state) {
		// 1 marks a dragging state.
		isDragging = 1 == state;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		// The highlight is drawn over the children only while this view or a descendant has focus.
		if (hasFocus()) {
			focusHelper.drawFocus(canvas);
		}
	}

	/**
	 * View types are -2 for the bottom bar and -1 for SHOP items. Every other item uses its own
	 * position as its view type, so each gets a view built once from its content. contents is the
	 * list obtained at construction, while getContents reads from the model on every call.
	 */
	public static class ShoppingAdapter extends Adapter<ShoppingViewHolder> {

		private Context context;
		private GetMenuData.Menu menu;
		private GetContentList contentList;
		private ArrayList<GetContentListData.Content> contents;
		private boolean showBottomBar = true;

		public ShoppingAdapter(final Context context, final GetMenuData.Menu menu) {
			this.menu = menu;
			this.context = context;
			contentList = menu.getContentListProtocol(context, Config.getInstance());
			contents = contentList.getModel().getContentList();
		}

		private List<GetContentListData.Content> getContents() {
			return contentList.getModel().getContentList();
		}

		public int getContentCount() {
			return getContents().size();
		}

		public int getTotalCount() {
			return contentList.getTotalCount();
		}

		/**
		 * Shown only once every item is loaded: a total of 40 with 40 loaded adds the bar, and 20
		 * loaded does not.
		 */
		public boolean hasBottomBar() {
			if (showBottomBar) {
				final int totalCount = getTotalCount();
				final int contentCount = getContents().size();
				return totalCount > 0 && totalCount == contentCount;
			} else {
				return false;
			}
		}

		public boolean hasMore() {
			return getTotalCount() > getContentCount();
		}

		@Override
		public void onBindViewHolder(final ShoppingViewHolder holder, final int position) {
			// Only type -1 views are rebound; positional views are filled when they are created.
			final int viewType = getItemViewType(position);
			if (-1 == viewType) {
				final GetContentListData.Content content = getContents().get(position);
				final CategoryItemView itemView = (CategoryItemView) holder.itemView;
				itemView.setContent(content);
			}
		}

		@Override
		public ShoppingViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			View view = null;
			if (-2 == viewType) {
				view = new BottomBar(context, true).getLayoutView();
			} else if (-1 == viewType) {
				view = new CategoryItemView(context);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						GridPage.openContent(context, ((CategoryItemView) v).getContent());
					}
				});
			} else {
				// The view type equals the position, so it indexes the content directly. The outer
				// item is itemWidth by itemHeight with doubled vertical padding, and the inner
				// views use the 210dp by 295dp resources.
				final GetContentListData.Content content = contents.get(viewType);
				final ContentListItemView item = (ContentListItemView)
						PageItemFactory.getInstance().createPageItem(content, context).getView(1, null);
				item.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
				item.setPadding(itemPadding, itemPadding * 2, itemPadding, itemPadding * 2);
				final int width = context.getResources().getDimensionPixelOffset(R.dimen.d_210dp);
				final int height = context.getResources().getDimensionPixelOffset(R.dimen.d_295dp);
				item.setItemSize(width, height);
				item.getForegroundView().setLayoutParams(new FrameLayout.LayoutParams(width, height));
				item.getBackgroundView().setLayoutParams(new FrameLayout.LayoutParams(width, height));
				item.getBackgroundView().setDefaultImageResId(R.drawable.new_ui_flash_sale_item_bg);
				item.getMask().setVisibility(GONE);
				view = item;
			}
			return new ShoppingViewHolder(view);
		}

		@Override
		public void onViewRecycled(final ShoppingViewHolder holder) {
			final View view = holder.itemView;
			// Lets maskable items drop their state before the view is reused.
			if (view instanceof IMaskable) {
				((IMaskable) view).clear();
			}
		}

		@Override
		public int getItemCount() {
			final int total = getContentCount();
			return hasBottomBar() ? total + 1 : total;
		}

		@Override
		public int getItemViewType(final int position) {
			// The bottom bar sits at index getContentCount, one past the last content item.
			if (hasBottomBar() && position == getContentCount()) {
				return -2;
			} else {
				final GetContentListData.Content content = contents.get(position);
				return ContentBase.ContentType.SHOP == content.getContentType() ? -1 : position;
			}
		}

		public void setShowBottomBar(final boolean showBottomBar) {
			this.showBottomBar = showBottomBar;
		}
	}

	public static class ShoppingViewHolder extends RecyclerView.ViewHolder {

		public ShoppingViewHolder(final View itemView) {
			super(itemView);
		}
	}

	class RecyclerViewFocusHelper extends LayoutFocusHelper {

		/**
		 * Set to false when the target child is not laid out at key down; onKeyUp then selects it
		 * after a single press.
		 */
		private boolean isTargetFound = true;

		public RecyclerViewFocusHelper(final ViewGroup layout) {
			super(layout);
		}

		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			// Defers to the base helper when there is nothing to navigate.
			if (getChildCount() == 0 || itemCount == 0) {
				return super.onKeyDown(keyCode, event);
			}
			synchronized (lock) {
				if (isUpdating) {
					if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
						return true;
					}
				}
			}
			// UP and DOWN have no break, so they also run the press counting and the position
			// logic of the LEFT/RIGHT case.
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return false;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					isVerticalNav = true;
					Glide.with(getContext()).pauseRequests();
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					keyPressCount++;
					if (keyPressCount == 1) {
						isKeyRepeat = false;
					} else if (keyPressCount == 2) {
						isKeyRepeat = true;
					}
					itemCount = getShoppingAdapter().getContentCount();
					lastRow = getRow(itemCount - 1);
					final int lastPosition = itemCount - 1;
					final int spanCount = getSpanCount();
					switch (keyCode) {
						case KeyEvent.KEYCODE_DPAD_UP:
							// In the top row the edge listener gets the column. The first press
							// without keep focus is not consumed, so it reaches RecyclerView's
							// default handling.
							if (currentPosition < spanCount) {
								if (edgeMoveListener != null) {
									edgeMoveListener.onEdgeMove(FOCUS_UP, currentPosition % spanCount);
								}
								Glide.with(getContext()).resumeRequests();
								return isKeepFocus || keyPressCount != 1;
							} else {
								if (getRow(currentPosition) == lastRow || focusRect.isEmpty()) {
									focusRect.set(drawRect);
								}
								targetPosition = currentPosition - spanCount;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							// Example with 5 columns and 23 items, so lastPosition is 22: from 17
							// the target is 22; from 18 the next position 23 is too far, and
							// because row 4 is not the last row the target becomes 22; from 21, in
							// the last row, the key is either ignored or returned.
							final int nextPosition = currentPosition + spanCount;
							if (currentPosition < spanCount) {
								focusRect.setEmpty();
							} else if (focusRect.isEmpty()) {
								focusRect.set(drawRect);
							}
							if (nextPosition > lastPosition) {
								final int currentRow = getRow(currentPosition);
								if (!focusMoveOnLastRow && currentRow == lastRow) {
									targetPosition = currentPosition;
									targetRow = getRow(targetPosition);
									if (edgeMoveListener != null) {
										edgeMoveListener.onEdgeMove(FOCUS_DOWN, currentPosition % spanCount);
									}
									Glide.with(getContext()).resumeRequests();
									return false;
								} else if (getRow(currentPosition) == lastRow) {
									Glide.with(getContext()).resumeRequests();
									return true;
								} else {
									targetPosition = lastPosition;
								}
							} else {
								targetPosition = nextPosition;
							}
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							// With span size 1 and first visible 10, item 14 has viewPos 4 and
							// (4+1)%5 = 0, the right edge, while item 10 has viewPos 0 and
							// spanIndex 1, the left edge. At an edge the first press is not
							// consumed, and held repeats are.
							final int firstPosition = getFirstVisiblePosition();
							int viewPos = currentPosition - firstPosition;
							if (-1 == firstPosition || viewPos < 0 || viewPos >= getChildCount()) {
								return true;
							}
							final int spanIndex = (viewPos + ((GridLayoutManager) getLayoutManager()).getSpanSizeLookup()
									.getSpanSize(firstPosition)) % spanCount;
							if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
								if (0 == spanIndex || currentPosition == lastPosition) {
									updateEdgeRect(keyPressCount == 1);
									return keyPressCount != 1;
								}
								++currentPosition;
								++viewPos;
							} else {
								if (!focusMoveOnLastRow && spanIndex == 1) {
									return false;
								}
								if (1 == spanIndex || 0 == viewPos) {
									updateEdgeRect(keyPressCount == 1);
									return keyPressCount != 1;
								}
								--currentPosition;
								--viewPos;
							}
							updateEdgeRect(false);
							// Horizontal moves do not scroll; currentPosition changes at once and
							// the child is selected by index.
							targetRow = getRow(currentPosition);
							if (currentPosition < spanCount || targetRow == lastRow) {
								focusRect.setEmpty();
							}
							setSelectedViewIndex(viewPos);
							return true;
						default:
							break;
					}
					// Vertical moves select the target child if it is laid out, then
					// smooth-scroll. currentPosition changes only later, in onScrollStop.
					isTargetFound = false;
					final View target = getChildAt(targetPosition - getFirstVisiblePosition());
					if (target != null) {
						isTargetFound = true;
						setSelectedView(target);
					} else {
						log("k zzzzzzz : targetIndex   count :" + getChildCount() + " mTargetPosition:" + targetPosition
								+ " mCurrentPosition:" + currentPosition);
					}
					targetRow = getRow(targetPosition);
					smoothScrollToPosition(targetPosition);
					log("k mTargetRow :" + targetRow + " mTargetPosition:" + targetPosition + " mCurrentPosition:"
							+ currentPosition);
					return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(final int keyCode, final KeyEvent event) {
			// A single vertical press whose target was off-screen at key down selects it now that
			// the scroll has laid it out.
			if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode)
					&& 1 == keyPressCount && !isTargetFound) {
				selectTargetView();
			}
			isVerticalNav = false;
			keyPressCount = 0;
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public void setSelectedView(final View newSelection, final boolean isIgnoreAnimation) {
			if (newSelection != null) {
				// Reselecting the current view is skipped unless animation is ignored, as
				// selectTargetView requests.
				if (newSelection.equals(getSelectView()) && !isIgnoreAnimation) {
					return;
				}
				super.getViewRect(getFocusTarget(newSelection), targetLocationRect);
				log("s s mTargetLocationRect x:" + targetLocationRect.centerX() + " y:"
						+ targetLocationRect.centerY());
			}
			log("k setSelectedView : " + newSelection);
			super.setSelectedView(newSelection, isIgnoreAnimation);
		}

		@Override
		protected void drawShadow(final Canvas canvas, final Rect newRect, final Drawable shadow) {
			super.drawShadow(canvas, newRect, shadow);
			// A rectangle on the center line in the target's column becomes the pinned focusRect;
			// any other rectangle goes to drawRect.
			if (centerLine == newRect.centerY() && targetLocationRect.centerX() == newRect.centerX()) {
				focusRect.set(newRect);
			} else {
				drawRect.set(newRect);
			}
		}

		@Override
		protected void getViewRect(final View view, final Rect focusRect) {
			super.getViewRect(view, focusRect);
			if (CategoryRecyclerView.this.focusRect.isEmpty()) {
				log("k getViewRect() " + CategoryRecyclerView.this.focusRect.isEmpty());
				return;
			}
			if (containsView(view)) {
				if (scrollOffset > topLimit || scrollOffset < bottomLimit) {
					log("k to4 getViewRect() ot x:" + focusRect.centerX() + " y:" + focusRect.centerY());
					CategoryRecyclerView.this.focusRect.setEmpty();
				} else if (!focusRect.equals(CategoryRecyclerView.this.focusRect)
						&& focusRect.centerY() == CategoryRecyclerView.this.focusRect.centerY()) {
					CategoryRecyclerView.this.focusRect.set(focusRect);
					log("k to1 getViewRect() ot x:" + CategoryRecyclerView.this.focusRect.centerX() + " y:"
							+ CategoryRecyclerView.this.focusRect.centerY());
				} else if (CategoryRecyclerView.this.focusRect.centerY() != centerLine) {
					// Example: centerLine 540, new centerY 600 (dis1 60) and pinned centerY 300
					// (dis2 240) give dir 1, so the pin moves 180 px to centerY 480.
					final int dis1 = Math.abs(centerLine - focusRect.centerY());
					final int dis2 = Math.abs(centerLine - CategoryRecyclerView.this.focusRect.centerY());
					if (dis1 <= dis2) {
						final int dir = centerLine > CategoryRecyclerView.this.focusRect.centerY() ? 1 : -1;
						CategoryRecyclerView.this.focusRect.offset(0, (dis2 - dis1) * dir);
					}
					focusRect.set(CategoryRecyclerView.this.focusRect);
					log("k to2 getViewRect() ot x:" + focusRect.centerX() + " y:" + focusRect.centerY());
				} else {
					focusRect.set(CategoryRecyclerView.this.focusRect);
					log("k to3 getViewRect() ot x:" + focusRect.centerX() + " y:" + focusRect.centerY());
				}
				log("k to5 getViewRect() ot x:" + focusRect.centerX() + " y:" + focusRect.centerY());
			} else {
				log("k to6 getViewRect() ot x:" + focusRect.centerX() + " y:" + focusRect.centerY());
			}
		}
	}

	//加载下一页
	public interface OnPageProcess {
		/**
		 * Queried only when a scroll stops; loadNextPage is called when the current row is within
		 * the span count of the last row.
		 */
		boolean hasNextPage();

		void loadNextPage();
	}

	public interface OnEdgeListener {
		/**
		 * left and right are 1 when the selection is at that edge; an all-zero rect means no edge.
		 */
		void onEdge(Rect bound);
	}

	public interface OnEdgeMoveListener {
		/**
		 * direction is FOCUS_UP or FOCUS_DOWN, and column is currentPosition % spanCount.
		 */
		void onEdgeMove(int direction, int column);
	}

	public interface OnItemClickListener {
		/**
		 * position is the layout position of the selected child.
		 */
		void onItemClick(final View view, final int position, final GetContentListData.Content content);
	}
}
