/*
 * Shows a row of limited-shopping label item views, binds one menu to each child by position,
 * tracks which label is selected and drives countdown ticks for labels in the countdown state.
 * updateView2 must run first: it stores the menus that the index lookups read, attaches this view
 * as each item's listener and starts the timer. Item callbacks come back in through
 * onStateChanged, onFocusChanged and onCountdownTick, which update the shared selection and
 * countdown list and pass positions on to the three outer listeners. The countdown list and
 * firstCountdownItem are guarded by lock because the timer task reads them on the timer's own
 * thread.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitedShoppingLabelsView extends RelativeLayout implements LimitedShoppingLabelItemView.OnEventListener {
	private OnEventListener eventListener;
	private View neckShadow;
	private LimitedShoppingLabelItemView selectedItem;
	private List<GetMenuData.Menu> menus;
	private OnItemStateListener itemStateListener;
	private OnCountdownListener countdownListener;
	private Timer timer;
	/**
	 * Labels currently in state 2; the timer task walks this list every second, and it is changed
	 * only under lock.
	 */
	private List<LimitedShoppingLabelItemView> countdownItems = new ArrayList<LimitedShoppingLabelItemView>();
	/**
	 * Label with the smallest start time among countdownItems, or null; startTimer schedules
	 * nothing while it is null.
	 */
	private LimitedShoppingLabelItemView firstCountdownItem;
	private Object lock = new Object();
	/**
	 * Number of bound menus; it stays 0 until updateView2, so indexOfMenu finds nothing before
	 * then.
	 */
	private int menuCount;


	public interface OnEventListener {
		public void onItemSelected(int position, int state);

		public void onFocusMove(int position, int direction);
	}

	public interface OnItemStateListener {

		public void onItemState(int position, int state);

	}

	public interface OnCountdownListener {
		public void onCountdown(int state, int count, GetMenuData.Menu menu);
	}

	public LimitedShoppingLabelsView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.layout_limited_shopping_label, this);
		this.neckShadow = findViewById(R.id.limited_shopping_neck_shadow);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Children get the key first; only an unhandled event falls through to the D-pad down
		// check.
		boolean handled = super.dispatchKeyEvent(event);
		if (!handled) {
			handled = handleDpadDown(event);
		}
		return handled;
	}

	public boolean handleDpadDown(KeyEvent keyEvent) {
		boolean handled = false;
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
			&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
			&& !keyEvent.isAltPressed()) {
			// With no listener or no selected label the key stays unhandled and goes on to the
			// parent.
			if (eventListener != null && selectedItem != null) {
				GetMenuData.Menu menu = selectedItem.getMenu();
				eventListener.onFocusMove(indexOfMenu(menu),
					View.FOCUS_DOWN);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public void onFocusChanged(LimitedShoppingLabelItemView itemView, GetMenuData.Menu menu,
			boolean hasFocus) {
		if (hasFocus) {
			setItemSelect(itemView);
			if (eventListener != null) {
				eventListener.onItemSelected(indexOfMenu(menu),
					itemView.getState());
			}
			// Selecting moves the shadow and the label to the front, which reorders children, so a
			// new layout and redraw are requested.
			requestLayout();
			invalidate();
		}
	}

	@Override
	public void onStateChanged(LimitedShoppingLabelItemView itemView,
			GetMenuData.Menu menu, int state) {
		synchronized (lock) {
			// States as used here: 0 drops the label from the countdown list, 1 makes it the
			// selection only if none exists yet, and 2 adds it to the countdown list once.
			switch (state) {
				case 0:
					if (countdownItems.contains(itemView)) {
						countdownItems.remove(itemView);
					}
					break;
				case 1:
					if (selectedItem == null) {
						selectedItem = itemView;
					}
					break;
				case 2:
					if (!countdownItems.contains(itemView)) {
						countdownItems.add(itemView);
					}
					break;
				default:
					break;
			}

			// An empty list cancels the timer; otherwise firstCountdownItem is recomputed as the
			// earliest start, e.g. start times 500 and 300 pick the 300 label, and a tie keeps the
			// first one found because the comparison is strict.
			if (countdownItems.isEmpty()) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else {
				firstCountdownItem = null;
				long startTime = Long.MAX_VALUE;
				Iterator<LimitedShoppingLabelItemView> itr = countdownItems
						.iterator();
				while (itr.hasNext()) {
					LimitedShoppingLabelItemView item = itr.next();
					if (item.getStartTime() < startTime) {
						startTime = item.getStartTime();
						firstCountdownItem = item;
					}
				}
			}
		}

		// Runs outside the lock; the position comes from indexOfMenu, so an unknown menu is
		// reported as position 0.
		if (itemStateListener != null) {
			int index = indexOfMenu(menu);
			itemStateListener.onItemState(index, state);
		}
	}

	@Override
	public void onCountdownTick(LimitedShoppingLabelItemView labelView,
			int state, long count) {
		Log.debug("LimitedShoppingLabelsView", " onCountdown label :" + labelView + "  state :" + state
			+ "  count:" + count);
		if (countdownListener != null) {
			// count is divided by 1000 with truncation, so a count of 65400 is reported as 65.
			countdownListener.onCountdown(state, (int) (count / 1000l), labelView.getMenu());
		}
	}

	/**
	 * 定时任务
	 */
	private void startTimer() {

		cancelTimer();
		// cancelTimer always leaves timer null, so scheduling depends only on firstCountdownItem
		// having been set by an earlier state-2 callback.
		if (null == timer && null != firstCountdownItem) {
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					synchronized (lock) {
						if (firstCountdownItem == null) {
							return;
						}
						Iterator<LimitedShoppingLabelItemView> itr = countdownItems
							.iterator();
						while (itr.hasNext()) {
							LimitedShoppingLabelItemView item = itr.next();
							item.scheduleStartNotify();
						}
					}

				}
			};
			// Runs at once and then every 1000 ms on the Timer thread, not the UI thread.
			timer.schedule(timerTask, 0, 1000);
		}

	}

	public void setFocusItem(GetMenuData.Menu menu) {
		int index = indexOfMenu(menu);
		setFocusItem(index);
	}

	public void setItemSelect(int index) {

		// Requires updateView2 to have stored menus and index to be within their range; a menu
		// with no matching child is ignored.
		LimitedShoppingLabelItemView labelView = findItemView(menus.get(index));
		if (labelView != null) {
			setItemSelect(labelView);
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * 设置选择项
	 */
	private void setItemSelect(LimitedShoppingLabelItemView labelView) {

		// The shadow goes to the front first and then the label, so the selected label is drawn
		// above the shadow.
		neckShadow.bringToFront();
		if (selectedItem != null && !selectedItem.equals(labelView)) {
			selectedItem.setSelected(false);
		}

		selectedItem = labelView;
		labelView.bringToFront();
		selectedItem.setSelected(true);
	}

	private int indexOfMenu(GetMenuData.Menu menu) {
		for (int i = 0; i < menuCount; i++) {
			if (menu.equals(menus.get(i))) {
				return i;
			}
		}

		// Unknown menus map to position 0, so callers cannot tell them apart from the first menu.
		return 0;
	}

	public void release() {
		cancelTimer();
	}

	public void updateView2(List<GetMenuData.Menu> menus) {
		if (menus == null || menus.isEmpty()) {
			return;
		}

		this.menus = menus;
		this.menuCount = menus.size();
		for (int i = 0; i < menuCount; ++i) {
			final GetMenuData.Menu menu = this.menus.get(i);
			// Children are matched to menus by index; a child at that index that is not a label
			// item leaves that menu unbound.
			View view = getChildAt(i);
			if (view instanceof LimitedShoppingLabelItemView) {
				LimitedShoppingLabelItemView itemView = (LimitedShoppingLabelItemView) view;
				itemView.setOnEventListener(this);
				itemView.bind(menu);
				// The last bound label points its right focus at itself, so D-pad right stops
				// there.
				if (i + 1 == menuCount) {
					itemView.setNextFocusRightId(itemView.getId());
				}
			}
		}

		if (selectedItem == null) {
			// Assumes child 0 is a label item.
			selectedItem = (LimitedShoppingLabelItemView) getChildAt(0);
		}
		selectedItem.getFocus();
		Log.debug("LimitedShoppingLabelsView", "updateView() requestFocus ");
		startTimer();

	}

	public void setFocusItem(int position) {
		// Positions at or beyond the menu count are ignored.
		if (menus != null && position < menus.size()) {
			GetMenuData.Menu menu = menus.get(position);
			View view = findItemView(menu);
			if (view != null) {
				view.requestFocus();
				Log.debug("LimitedShoppingLabelsView", "setFocusItem() requestFocus ");
			}
		}
	}

	/**
	 * Linear search over the children using isSameMenu; returns null when no label matches.
	 */
	private LimitedShoppingLabelItemView findItemView(GetMenuData.Menu menu) {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View childView = getChildAt(i);
			if (childView instanceof LimitedShoppingLabelItemView) {
				LimitedShoppingLabelItemView itemView = (LimitedShoppingLabelItemView) childView;
				if (itemView.isSameMenu(menu)) {
					return itemView;
				}
			}

		}
		return null;
	}

	public void setOnEventListener(OnEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setOnItemStateListener(OnItemStateListener itemStateListener) {
		this.itemStateListener = itemStateListener;
	}

	public void setOnCountdownListener(OnCountdownListener countdownListener) {
		this.countdownListener = countdownListener;
	}

}
