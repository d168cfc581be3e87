/*
 * Backs a TV-style grid of flash-sale tiles that is moved by D-pad keys and keeps the focused row
 * centred while scrolling. Key presses go through the inner focus helper, which picks a target
 * position, selects the tile and starts a smooth scroll. An outside scroll driver reports progress
 * through onScrollStart, computeCenterDelta, handleScrollDelta and onScrollStop. Adapter growth
 * from paging is applied by refreshAdapter, but it is held back while a scroll runs and replayed
 * through scheduleMaskRefresh once the scroll ends. The fields shared by these paths are guarded
 * by lock.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;

import java.util.List;

/**
 * 限时特卖推荐视图
 * 
 */
public class LimitedShoppingRecyclerView extends RecyclerView
		implements View.OnClickListener {

	/**
	 * Fired from onClick with the tile view, its adapter layout position and the content entry at
	 * that position.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int index, GetContentListData.Content shoppingItem);
	}

	/**
	 * Consulted after every scroll stop: onNeed says whether more pages can be loaded, and onNext
	 * is called only when the current row is within two rows of the last one.
	 */
	public interface OnPageProcess {
		void onNext();

		boolean onNeed();
	}

	/**
	 * view的宽度
	 */
	public static int sItemWidth;
	/**
	 * view的高度
	 */
	public static int sItemHeight;
	/**
	 * item之间的间隙
	 */
	public static int sItemGap;

	private Rect cachedRect = new Rect();// 上次缓存的
	private Rect drawnRect = new Rect();// 当前绘制的
	private Rect focusRect = new Rect();// 选中时的位置
	/**
	 * Guards isScrolling, pendingRefresh, isNotifying and targetPosition, which the key, scroll
	 * and refresh paths all read and write.
	 */
	private Object lock = new Object();

	private int itemCount;// 所有的item
	private int scrollUpperBound;// y坐标最大的滚动范围
	private int scrollLowerBound;// y坐标最小的滚动范围
	private int centerOffset;// center之间的差值
	private int centerLineY;// 中心坐标Y轴的值
	private int rowHeight;// 行的高度
	private boolean selectedState;// 选中的状态 true表示选中了
	private boolean isNotifying;// 正在刷新，刷新过程会影响到正常的焦点变化，这个标记来将某种情况下的变化进行屏蔽
	private boolean isScrolling;// 滚动中
	private int scrollOffset;// y坐标的偏移量 主要来判断允许滚动的范围
	private int remainingDistance;// 每次滚动的距离
	private int keyRepeatCount;// 按键的次数
	/**
	 * False on the first press of a key and true from the second repeat on, so that held keys
	 * select tiles while the scroll is still moving.
	 */
	private boolean shouldSelectScroll;
	private int currentPosition;// 当前的position
	/**
	 * Integer.MAX_VALUE means no move is pending; onScrollStop copies a real target into
	 * currentPosition and then clears it.
	 */
	private int targetPosition;// 目标位置
	private int targetRow;// 滚动的下一个行数
	private int rowCount;// 总共多少行
	private int contentHeight;// recyclerview内容的高度=行数*行高
	private OnItemClickListener itemClickListener;
	private RecyclerViewFocusHelper focusHelper;// 焦点的辅助类
	private OnPageProcess pageProcess;// 分页加载的回调
	private boolean pendingRefresh;

	public LimitedShoppingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 刷新mask的状态
	 */
	private void scheduleMaskRefresh() {
		// A refresh deferred by refreshAdapter during scrolling is replayed here instead, and that
		// refresh schedules its own mask pass afterwards.
		if (pendingRefresh) {
			refreshAdapter();
			return;
		}
		setMaskedChildren(true);
		// After 300 ms the masks flip back and image loading resumes, since up and down keys pause
		// Glide requests.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setMaskedChildren(false);
				try {
					GlideApp.with(getContext()).resumeRequests();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	/**
	 * 选中子view
	 * 
	 * @return
	 */
	private View selectChildAtTarget() {
		View needSelectView;
		// Uses the pending target when there is one, otherwise the current position, and subtracts
		// the first attached position to get a child index.
		int firstVisPos = getFirstVisiblePosition();
		int childIndex = (targetPosition == Integer.MAX_VALUE ? currentPosition
				: targetPosition) - firstVisPos;
		needSelectView = getChildAt(childIndex);
		logDebug("k setSelectScrollingChildren needSelectView:"
				+ needSelectView);
		if (needSelectView != null && !needSelectView.equals(getSelectView())) {
			logDebug("k setSelectScrollingChildren setSelectView:  OK ");
			setSelectView(needSelectView);
		}
		return needSelectView;
	}

	/**
	 * 设置是否显示蒙版
	 * 
	 * @param maskIt
	 *            显示
	 */
	private void setMaskedChildren(boolean maskIt) {
		int childCount = getChildCount();
		final int recyclerBottom = getHeight();
		// Matches children that cross the top edge, lie strictly inside the view, or cross the
		// bottom edge; a child whose top is exactly 0 matches none of these tests.
		for (int i = childCount - 1; i >= 0; i--) {
			View childAt = getChildAt(i);
			if (childAt == null) {
				continue;
			}
			final int childTop = childAt.getTop();
			final int childBottom = childAt.getBottom();
			if ((childTop < 0 && childBottom > 0)
					|| (childTop > 0 && childBottom < recyclerBottom)
					|| (childTop < recyclerBottom && childBottom > recyclerBottom
							&& childAt instanceof IMaskable)) {
				if (maskIt)
					((IMaskable) childAt).hideMask();
				else
					((IMaskable) childAt).showMask();
			}
		}
	}

	/**
	 * 更新行高和内容高度
	 */
	private void updateLayoutMetrics() {
		// Only runs once computeCenterDelta has measured the row height. For example, with
		// centerOffset 385, rowHeight 230 and 4 rows, scrollLowerBound = 385 - 460 - 50 = -125.
		if (rowHeight > 0) {
			scrollLowerBound = centerOffset - (rowCount - 2) * rowHeight - 50;
			contentHeight = rowHeight * rowCount + getPaddingBottom();
		}
	}

	/**
	 * 获取第一个view的位置
	 * 
	 * @return
	 */
	private int getFirstVisiblePosition() {
		// Assumes at least one child is attached, and reads the adapter position of the first one.
		return getChildViewHolder(getChildAt(0)).getLayoutPosition();
	}

	/**
	 * 获取position所在的行
	 * 
	 * @param position
	 * @return
	 */
	private int rowForPosition(int position) {
		// Position 0 to 3 give row 1, 4 to 8 give row 2 and 9 to 13 give row 3, so the first row
		// holds four positions and each later row five.
		return (position + 1) / 5 + 1;
	}

	private void init() {
		// The sizes are static and are loaded once, by the first instance, for all instances.
		if (sItemHeight == 0) {
			sItemWidth = getResources()
					.getDimensionPixelSize(R.dimen.d_315dp);
			sItemHeight = getResources()
					.getDimensionPixelSize(R.dimen.d_230dp);
			sItemGap = getResources().getDimensionPixelSize(R.dimen.d_5dp);
		}
		itemCount = 0;
		currentPosition = 0;
		keyRepeatCount = 0;
		isScrolling = false;
		pendingRefresh = false;
		targetPosition = Integer.MAX_VALUE;
		focusHelper = new RecyclerViewFocusHelper(this);
		setChildrenDrawingOrderEnabled(true);
		// Goes through super because the public setOnClickListener is a no-op, so this view is
		// always its own click handler.
		super.setOnClickListener(this);
	}

	/**
	 * 加载下一页
	 */
	private void requestNextPage() {
		// Assumes setOnPageProcess was called first. For example, with 6 rows and the current
		// position on row 4, 6 - 4 = 2 and the next page is requested.
		if (pageProcess.onNeed()) {
			logDebug("u  mOnPageProcess.onNeed() ");
			if (rowCount - rowForPosition(currentPosition) <= 2) {
				logDebug("u  mOnPageProcess.onNext() ");
				pageProcess.onNext();
			}
		}
	}

	static void logDebug(String object) {
		Log.debug("", "zzzzzzzzz " + object);
	}

	public void refreshAdapter() {
		Adapter adapter = getAdapter();
		// Only item count changes are handled, so replacing content with an equal number of items
		// does nothing here.
		if (adapter.getItemCount() == itemCount) {
			return;
		}
		final boolean wasEmpty;
		synchronized (lock) {
			// While scrolling, the refresh is only flagged; scheduleMaskRefresh replays it after
			// the scroll ends.
			if (isScrolling) {
				pendingRefresh = true;
				return;
			}
			pendingRefresh = false;
			// When the selection sits on the last row, isNotifying makes the helper swallow down
			// keys until the insert is notified.
			if (itemCount > 0 && rowForPosition(currentPosition) == rowCount) {
				isNotifying = true;
			}
			int oldCount = itemCount;
			itemCount = adapter.getItemCount();
			// The row count comes from the last index, so 14 items (last index 13) give 3 rows.
			rowCount = rowForPosition(itemCount - 1);
			updateLayoutMetrics();
			// The first load rebuilds everything, while later pages are announced as an insert at
			// the old end.
			if (oldCount == 0) {
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyItemRangeInserted(oldCount, itemCount - oldCount);
			}
			isNotifying = false;
			wasEmpty = oldCount == 0;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the first load while focused, the first tile is selected after 300 ms,
				// once children are laid out.
				if (wasEmpty && isFocused()) {
					currentPosition = 0;
					setSelectedViewIndex(0);
					refreshFocusLayout();
				}
				updateItemStates(getSelectView());
				scheduleMaskRefresh();
			}
		}, 300);
	}

	public void refreshFocusLayout() {
		focusHelper.refreshSelection();
	}

	public void onScrollStart() {
		synchronized (lock) {
			logDebug("s scrollStart()");
			isScrolling = true;
		}
	}

	public void onScrollStop() {
		synchronized (lock) {
			logDebug("s scrollStop()");
			// Commits the move made by the key handler only when the scroll ends, so
			// currentPosition stays on the old tile while the scroll runs.
			if (Integer.MAX_VALUE != targetPosition) {
				currentPosition = targetPosition;
			}
			targetPosition = Integer.MAX_VALUE;
		}
		requestNextPage();
	}

	public void handleScrollDelta(int dy) {
		// scrollOffset goes negative as the content moves up, and remainingDistance counts down
		// from the distance set in computeCenterDelta.
		scrollOffset += dy;
		remainingDistance -= Math.abs(dy);
		// Acts only once the scroll has come close enough to the target row, measured as its row
		// offset minus one view height.
		if ((targetRow - 1) * rowHeight - getHeight() < -scrollOffset) {
			if (shouldSelectScroll) {
				selectChildAtTarget();
			}
			// 滚动到最开头？
			if ((scrollOffset == 0)
			// 滚动距离走完？
					|| (0 == remainingDistance)
					//滚动到最下面？
					|| ( contentHeight - getHeight() == -scrollOffset)
					) {
				logDebug("s scrollVerticallyBy: " + dy);
				// The scroll counts as finished at the top, when the planned distance is used up,
				// or at the bottom of the content; isScrolling is then cleared so deferred
				// refreshes can run.
				synchronized (lock) {
					isScrolling = false;
				}
				postDelayed(new Runnable() {
					@Override
					public void run() {
						scheduleMaskRefresh();
					}
				}, 50);
			}
		}
	}

	public void setFocusPoint(float x, float y) {
		focusHelper.setFocusScale(x, y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		focusHelper.drawFocus(canvas);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return focusHelper.getChildDrawingOrder(childCount, i);
	}

	public int getItemCount() {
		return itemCount;
	}

	public View getSelectView() {
		return focusHelper.getSelectedView();
	}

	@Override
	public void onClick(View v) {
		if (null == itemClickListener) {
			return;
		}
		// A click on the list itself, such as the centre key, acts on the selected tile, while a
		// click on a tile uses that tile.
		View view = v != this ? v : focusHelper.getSelectedView();
		if (view != null) {
			int index = getChildLayoutPosition(view);
			GetContentListData.Content shoppingItem = ((ShoppingAdapter) getAdapter())
					.getContents().get(index);
			itemClickListener.onItemClick(view, index, shoppingItem);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// With no items the helper is left alone and no state is reset.
		if (itemCount == 0) {
			return;
		}
		focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// 刷新图片状态
		if (gainFocus) {
			updateItemStates(getSelectView());
			scheduleMaskRefresh();
		} else {
			// Losing focus resets all key, scroll and highlight state and jumps back to the top,
			// so focus always comes back at the first tile.
			keyRepeatCount = 0;
			scrollOffset = 0;
			cachedRect.setEmpty();
			focusRect.setEmpty();
			currentPosition = 0;
			scrollToPosition(0);
			setSelectView(null);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Passing null masks every tile, since no child top can equal
					// Integer.MAX_VALUE.
					updateItemStates(null);
					scheduleMaskRefresh();
				}
			}, 300);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (focusHelper.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (focusHelper.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	public void setExcludePadding(boolean excludePadding) {
		focusHelper.setExcludePadding(excludePadding);
	}

	public void setFocusHighlightDrawable(int resId) {
		focusHelper.setFocusHighlightDrawable(resId);
	}

	public void setFocusMovingDuration(long movingDuration) {
		focusHelper.setFocusMovingDuration(movingDuration);
	}

	public void setFocusShadowDrawable(int resId) {
		focusHelper.setFocusShadowDrawable(resId);
	}

	public void setKeepFocus(boolean keepFocus) {
		focusHelper.setKeepFocus(keepFocus);
	}

	public void setOnChildViewSelectedListener(
			OnChildViewSelectedListener listener) {
		focusHelper.setOnChildViewSelectedListener(listener);
	}

	/**
	 * Empty on purpose, so outside code cannot replace the click routing set up in init.
	 */
	@Override
	public final void setOnClickListener(final View.OnClickListener l) {
	}

	public void setOnItemClickListener(final OnItemClickListener l) {
		itemClickListener = l;
	}

	public void setOnPageProcess(OnPageProcess onPageProcess) {
		pageProcess = onPageProcess;
	}

	public void setSelectView(View v) {
		focusHelper.setSelectedView(v);
	}

	public void setSelectedViewIndex(int index) {
		focusHelper.setSelectedViewIndex(index);
	}

	public void setState(int state) {
		selectedState = (1 == state);
	}

	public int getKeyScrollDuration(int keyCode) {
		// Only a single press gets a 300 ms animation; repeats from a held key return 0.
		if (keyRepeatCount == 1) {
			return 300;
		}
		return 0;
	}

	public int computeCenterDelta(int child0T, int child0B, int rvT, int rvB) {
		// Runs only on the first call, using the first child. For example, with a view from 0 to
		// 1000 and a child from 0 to 230: centerOffset is 385, centerLineY is 500, rowHeight is
		// 230 and scrollUpperBound is 435.
		if (centerOffset <= 0) {
			centerOffset = (rvB - rvT - (child0B - child0T)) / 2;
			centerLineY = (child0B - child0T) / 2 + centerOffset;
			scrollUpperBound = centerOffset - child0T + 50;
			rowHeight = child0B - child0T;
			updateLayoutMetrics();
		}
		// The return value is how far the first child must move to reach the centre slot, and
		// remainingDistance records its size for handleScrollDelta.
		int centerDy = centerOffset - child0T;
		remainingDistance = Math.abs(centerDy);
		logDebug("s getCenterDy () " + centerDy + " " + remainingDistance);
		return centerDy;
	}

	/**
	 * 更新item的状态
	 * 
	 * @param selectedView
	 */
	public void updateItemStates(View selectedView) {
		final int selectTop = null != selectedView ? selectedView.getTop() : Integer.MAX_VALUE;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			FlashSaleItemView child = (FlashSaleItemView) getChildAt(i);
			// Only tiles on the same row as the selection, meaning the same top, are left
			// unmasked; every child is assumed to be a FlashSaleItemView.
			child.setMaskVisible(selectTop != child.getTop());
		}
	}

	public static class ShoppingViewHolder extends ViewHolder {
		public ShoppingViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class ShoppingAdapter extends Adapter<ShoppingViewHolder> {
		private int selectedIndex = -1;
		private View selectedView;
		private Context context;
		private GetMenuData.Menu menu;

		public ShoppingAdapter(Context context, GetMenuData.Menu menu) {
			this.context = context;
			this.menu = menu;
		}

		/**
		 * The list is fetched again from the menu on every call, so the adapter always reads the
		 * menu's current content.
		 */
		private List<GetContentListData.Content> getContents() {
			return menu.getContentListProtocol(null, null).getModel().getContentList();
		}

		@Override
		public void onBindViewHolder(final ShoppingViewHolder holder, int position) {
			GetContentListData.Content content = getContents().get(position);
			PageItemFactory.getInstance()
					.createPageItem(content, context)
					.getView(-1, holder.itemView);
			// A tile's click goes through the list's item click listener, not the page item's own.
			holder.itemView.setOnClickListener(v -> ((View.OnClickListener) v.getParent()).onClick(v));
			// selectedIndex stays -1 unless it is set, so no tile is marked selected here by
			// default.
			final boolean selected = position == selectedIndex;
			holder.itemView.setSelected(selected);
			selectedView = selected ? holder.itemView : selectedView;
		}

		@Override
		public ShoppingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			FlashSaleItemView view;
			// Position 0 is the only one with view type 1 and gets the list-style tile.
			if (1 == viewType) {
				view = new FlashSaleListItemView(context);
			} else {
				view = new FlashSaleItemView(context);
			}
			return new ShoppingViewHolder(view);
		}

		@Override
		public void onViewRecycled(ShoppingViewHolder holder) {
			final View view = holder.itemView;
			if (view instanceof IMaskable){
				((IMaskable) view).clear();
			}
		}

		@Override
		public int getItemCount() {
			Log.debug("getItemCount", "get item count:" + getContents().size());
			return getContents().size();
		}

		@Override
		public int getItemViewType(int position) {
			// The first entry gets its own type so it can use a different tile class.
			if (position == 0) {
				return 1;
			}
			return 0;
		}
	}

	class RecyclerViewFocusHelper extends LayoutFocusHelper {

		/**
		 * Cleared when the target tile is not attached yet; onKeyUp then selects it after a single
		 * press.
		 */
		private boolean childFound = true;

		public RecyclerViewFocusHelper(ViewGroup layout) {
			super(layout);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// With no children or items the base helper handles the key unchanged.
			if (getChildCount() == 0 || itemCount == 0) {
				return super.onKeyDown(keyCode, event);
			}
			synchronized (lock) {
				// Down keys are dropped while refreshAdapter is inserting items at the last row.
				if (isNotifying && KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
					return true;
				}
			}
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return false;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// There is no break here: up and down pause image loading and then fall through to
				// the shared repeat counting.
				GlideApp.with(getContext()).pauseRequests();
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyRepeatCount++;
				if (1 == keyRepeatCount) {
					// The first press only scrolls; from the second repeat on, handleScrollDelta
					// also selects tiles during the scroll.
					shouldSelectScroll = false;
				} else if (2 == keyRepeatCount) {
					shouldSelectScroll = true;
				}
				int lastIndex = itemCount - 1;
				int spanCount = ((GridLayoutManager)getLayoutManager())
						.getSpanCount();
				int layoutPosition;
				int selectedIndex = 0, childIndex, column;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// On the first row, a single press returns false so focus can leave the list,
					// while repeats are consumed.
					if (currentPosition < 4) {
						// 第一行的时候
						GlideApp.with(getContext()).resumeRequests();
						return keyRepeatCount != 1;
					} else if (rowForPosition(currentPosition) == rowCount
							|| cachedRect.isEmpty()) {
						// 最后一行 cachedrect为空
						cachedRect.set(drawnRect);
					}
					layoutPosition = currentPosition - spanCount;
					//第二行的时候，手动设置占位列称为item0
					targetPosition = currentPosition == 4 ? 0 : layoutPosition;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					layoutPosition = currentPosition + spanCount;
					// When the current tile spans two columns, the target below is one less than
					// current plus span count.
					if (2 == ((GridLayoutManager)getLayoutManager())
							.getSpanSizeLookup().getSpanSize(currentPosition)) {
						layoutPosition--;
					}
					if (currentPosition < 4) {
						cachedRect.setEmpty();
					} else if (cachedRect.isEmpty()) {
						cachedRect.set(drawnRect);
					}
					// Past the end, the last row stops, while an earlier row jumps to the last
					// item.
					if (layoutPosition > lastIndex) {
						if (rowForPosition(currentPosition) == rowCount) {
							GlideApp.with(getContext()).resumeRequests();
							return true;
						} else {
							targetPosition = lastIndex;
						}
					} else {
						targetPosition = layoutPosition;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					int firstVisiblePosition = getFirstVisiblePosition();
					childIndex = currentPosition - firstVisiblePosition;
					if (-1 != firstVisiblePosition && childIndex >= 0&& childIndex < getChildCount()) {
						// The column is the first visible tile's span size plus the child index,
						// modulo the span count; column 0 counts as the right edge and column 1 as
						// the left edge.
						column = (((GridLayoutManager) getLayoutManager())
								.getSpanSizeLookup().getSpanSize(firstVisiblePosition) + childIndex) % spanCount;
						if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
							// At an edge a single press is not consumed, so focus can move out;
							// held repeats are swallowed.
							if (0 == column || currentPosition == lastIndex) {
								// 右边界 或者 最后一个
								return keyRepeatCount != 1;
							}
							currentPosition++;
							selectedIndex = childIndex + 1;
						} else {
							if (1 == column || childIndex == 0) {
								// 第一列 或者 第一个
								return keyRepeatCount != 1;
							}
							currentPosition--;
							selectedIndex = childIndex - 1;
						}
						targetRow = rowForPosition(currentPosition);
						// Sideways moves don't scroll; the cached highlight rect is cleared on the
						// first row or the last row so the highlight follows the real tile.
						if (currentPosition < 4
								|| targetRow == rowCount) {
							cachedRect.setEmpty();
						}
						super.setSelectedViewIndex(selectedIndex);
						return true;
					}
					return true;
				default:
					break;
				}
				childFound = false;
				// The target may not be laid out yet, for example after a long jump down;
				// selection is then left to the scroll or to onKeyUp.
				final View childAt = getChildAt(targetPosition - getFirstVisiblePosition());
				if (childAt != null) {
					childFound = true;
					setSelectedView(childAt);
				} else {
					logDebug("k zzzzzzz : targetIndex   count :"
							+ getChildCount() + " mTargetPosition:"
							+ targetPosition + " mCurrentPosition:"
							+ currentPosition);
				}
				targetRow = rowForPosition(targetPosition);
				// handleScrollDelta checks scroll progress against targetRow.
				smoothScrollToPosition(targetPosition);
				logDebug("k mTargetRow :" + targetRow + " mTargetPosition:"
						+ targetPosition + " mCurrentPosition:" + currentPosition);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// A single up or down press whose target was not attached gets its selection once the
			// key is released.
			if ((KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode)
					&& 1 == keyRepeatCount && !childFound) {
				selectChildAtTarget();
			}
			keyRepeatCount = 0;
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public void setSelectedView(View view) {
			if (view != null) {
				// Reselecting the same view is skipped, so focusRect and the prompt state keep
				// their values.
				if (view.equals(getSelectView())) {
					// 获取到焦点的view相同,不处理,即还是同一个view者返回
					return;
				}
				if (view instanceof FlashSaleItemView) {
					((FlashSaleItemView) view)
							.setPromptEnabled(selectedState);
				}
				View focusTarget = getFocusTarget(view);
				// focusRect keeps the new tile's rect, and drawShadow compares against it.
				super.getViewRect(focusTarget, focusRect);
			}
			logDebug("k setSelectedView : " + view);
			super.setSelectedView(view);
		}

		@Override
		protected void drawShadow(Canvas canvas, Rect rect, Drawable drawable) {
			// A shadow drawn on the centre line at the selected tile's x-centre is stored as
			// cachedRect, and any other shadow is stored as drawnRect.
			super.drawShadow(canvas, rect, drawable);
			((centerLineY == rect.centerY() && focusRect.centerX() == rect
					.centerX()) ? cachedRect : drawnRect).set(rect);
		}

		@Override
		protected void getViewRect(View v, Rect r) {
			super.getViewRect(v, r);
			// With no cached rect, the highlight simply follows the view's real rect.
			if (cachedRect.isEmpty()) {
				logDebug("k getViewRect() " + cachedRect.isEmpty());
				return;
			} else {
				if (containsView(v)) {
					// Inside the scroll bounds the highlight is held at the cached rect so it
					// stays centred while rows scroll under it.
					if (scrollOffset <= scrollUpperBound
							&& scrollOffset >= scrollLowerBound) {
						if (!r.equals(cachedRect)
								&& r.centerY() == cachedRect.centerY()) {
							// 当前矩形和缓存矩形不同，但是Y中心点相同，缓存新值
							cachedRect.set(r);
						} else {
							// 须要修复
							if (cachedRect.centerY() != centerLineY) {
								// dd compares how far the real rect and the cached rect are from
								// the centre line.
								final int dd = Math.abs(centerLineY
										- r.centerY())
										- Math.abs(centerLineY
												- cachedRect.centerY());
								// For example, with centerLineY 500, r at 520 and the cache at
								// 540: dd = 20 - 40 = -20, the direction is -1, and the cache
								// moves up 20 to 520.
								if (dd <= 0) {
									final int dir = centerLineY > cachedRect
											.centerY() ? 1 : -1;
									cachedRect
											.offset(
													0,
													dir
															* Math.abs(Math
																	.abs(centerLineY
																			- r.centerY())
																	- Math.abs(centerLineY
																			- cachedRect
																					.centerY())));
								}
							}
							r.set(cachedRect);
						}
					} else {
						// Outside the bounds the cache is dropped so the highlight follows the
						// tiles at the list ends.
						cachedRect.setEmpty();
					}
					logDebug("k getViewRect() to " + r);
				} else {
					// Views that are not children of this list get the cached rect.
					r.set(cachedRect);
					logDebug("k getViewRect() ot " + r);
				}
			}

		}
	}
}
