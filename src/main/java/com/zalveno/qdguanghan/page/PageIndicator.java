/*
 * Shows a horizontal row of menu tabs that drives a ViewPager. addMenu appends one tab view per
 * distinct menu to a FocusLinearLayout, so a child's index in that container is the page position.
 * Focusing a tab dims the other tabs and scrolls the row to keep the tab clear of the edges. It
 * also switches the pager after a 200 ms debounce through the handler. Clicking switches at once
 * and notifies the click listener, while focusSearch keeps left and right moves inside the row.
 */
package com.zalveno.qdguanghan.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.page.item.MenuPageItem;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.FocusLinearLayout;

import java.util.ArrayList;

public class PageIndicator extends HorizontalScrollView implements OnChildViewSelectedListener,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	public static interface OnGainFocusListener {
		public void onGainFocus(boolean focus);
	}

	public static interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

	/**
	 * Menus already shown, in the same order as the container's children; used here to reject
	 * duplicates by equals.
	 */
	private ArrayList<GetMenuData.Menu> menus = new ArrayList<GetMenuData.Menu>();
	private FocusLinearLayout itemContainer;

	private ViewPager viewPager;
	private OnItemClickListener itemClickListener;

	/**
	 * Both equal 40dp in pixels; they pad the container and also set where the row scrolls back to
	 * in onChildViewSelected.
	 */
	private int paddingLeft;
	private int paddingRight;
	private Context context;

	/**
	 * Smallest gap in pixels a focused tab may keep from the visible left or right edge before the
	 * row scrolls.
	 */
	private float rightThreshold;
	private float leftThreshold;

	private OnGainFocusListener gainFocusListener;

	View.OnFocusChangeListener focusChangeListener;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Assigned before initView because initView hands this listener to the container; doing it
		// afterwards would register null.
		focusChangeListener = (v, hasFocus) -> onIndicatorFocusChanged(v, hasFocus);
		initView(context);
	}

	private View createItemView(GetMenuData.Menu menu) {
		MenuPageItem menuItem = new MenuPageItem(menu, context);
		View view = menuItem.getView(-1, null);
		view.setOnClickListener(this);
		return view;
	}

	private void initView(Context context) {
		this.context = context;
		paddingLeft = paddingRight = getResources().getDimensionPixelSize(R.dimen.d_40dp);

		leftThreshold = rightThreshold = paddingLeft;
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setFocusable(false);
		itemContainer = new FocusLinearLayout(context);
		itemContainer.setKeepFocus(true);
		itemContainer.setOnChildViewSelectedListener(this);
		itemContainer.setFocusMovingDuration(50);
		itemContainer.setFocusScale(1.0f, 1.0f);
		itemContainer.setPadding(paddingLeft, 0, paddingRight, 0);
		itemContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemContainer.setFocusHighlightDrawable(0);
		itemContainer.setDrawFocusOnTop(false);
		itemContainer.setOnFocusChangeListener(focusChangeListener);
		DisplayMetrics dm =  context.getResources().getDisplayMetrics();  
		// The container is at least one screen wide, so a short row still spans the screen with
		// its tabs held at the left.
		itemContainer.setMinimumWidth(dm.widthPixels);
		itemContainer.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(itemContainer, lp);
	}
	MenuPageItem.IndicatorItemView selectedItem;

	/**
	 * Runs when the container gains or loses focus: restyles every tab from selectedItem, swaps
	 * the empty highlight set in initView for a transparent drawable, then forwards hasFocus.
	 */
	private void onIndicatorFocusChanged(View v, boolean hasFocus) {
		int childCount = itemContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = itemContainer.getChildAt(i);
			if (view instanceof MenuPageItem.IndicatorItemView) {
				MenuPageItem.IndicatorItemView item = (MenuPageItem.IndicatorItemView) view;
				if (item != selectedItem) {
					item.getTextView().setAlpha(0.5f);
				} else {
					item.getTextView().setAlpha(1.0f);
					item.getTextView().setTextColor(getResources().getColor(R.color.title_unselected_white));
				}
			}
		}
		itemContainer.setFocusHighlightDrawable(R.drawable.transparent_img);
		if (gainFocusListener != null) {
			gainFocusListener.onGainFocus(hasFocus);
		}
	}

	public void addMenu(GetMenuData.Menu menu) {
		// Duplicates are ignored, which keeps one tab, and one child index, per distinct menu.
		if (menus.indexOf(menu) < 0) {
			menus.add(menu);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.d_2dp), 0, getResources().getDimensionPixelSize(R.dimen.d_18dp),
					0);
			lp.gravity = Gravity.CENTER;
			itemContainer.addView(createItemView(menu), lp);
			requestLayout();
		}
	}

	public void clearItems() {
		menus.clear();
		itemContainer.removeAllViews();
	}
	@Override
	public void onChildViewSelected(View parent, boolean hasFocus) {
		if(hasFocus) {
			int count = itemContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = itemContainer.getChildAt(i);
				if(view instanceof MenuPageItem.IndicatorItemView) {
					MenuPageItem.IndicatorItemView item = (MenuPageItem.IndicatorItemView) view;
					item.getTextView().setAlpha(item != parent ? 0.5f : 1.0f);
				}
			}
		}
		int index = itemContainer.indexOfChild(parent);
		if(hasFocus && viewPager != null) {
			handler.removeMessages(0);
			Message message = handler.obtainMessage(0);
			message.arg1 = index;
			handler.sendMessageDelayed(message, 200);
		}
		if(parent instanceof MenuPageItem.IndicatorItemView) {
			MenuPageItem.IndicatorItemView item = (MenuPageItem.IndicatorItemView) parent;
			selectedItem = item;
			item.onChildViewSelected(parent, hasFocus);
		}
		if (parent == null) {
			return;
		}
		// left and right are the gaps between the tab and the visible edges. Example with width
		// 1000, padding 40, scrollX 0 and a tab spanning 900..980: right is 20, below 40, so the
		// row scrolls to 860 and the tab sits 40 px from the left edge. smoothScrollTo clamps
		// targets outside the scroll range.
		int left = parent.getLeft() - getScrollX();
		int right = getWidth() - (parent.getRight() - getScrollX());
		int newScrollX;
		if (left < leftThreshold) {
			newScrollX = parent.getRight() + paddingRight - getWidth();
		} else if (right < rightThreshold) {
			newScrollX = parent.getLeft() - paddingLeft;
		} else {
			return;
		}
		smoothScrollTo(newScrollX, 0);
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View view = super.focusSearch(focused, direction);
		if ((direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) && itemContainer != null
				&& !UIUtils.isDescendantOf(this, view)) {
			int index = itemContainer.getSelectedViewIndex();
			// at either end the focus stays where it is
			if (direction == View.FOCUS_LEFT) {
				if (index == 0) {
					return focused;
				}
				index--;
			} else {
				if (index == itemContainer.getChildCount() - 1) {
					return focused;
				}
				index++;
			}
			view = itemContainer.getChildAt(index);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Child index equals page position because tabs are added in page order.
		int position = itemContainer.indexOfChild(v);
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, position);
		}
	}

	/**
	 * Focuses the selected item, so the page it selected stays.
	 */
	public void focusSelectedView() {
		itemContainer.focusSelectedView();
	}

	public void setActiveIndicatorIndex(int index) {
		if (index != itemContainer.getSelectedViewIndex()) {
			itemContainer.setSelectedViewIndex(index);
		}
	}
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(false);
	}

	public void setOnGainFocusListener(OnGainFocusListener listener) {
		gainFocusListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setPager(ViewPager pager) {
		viewPager = pager;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageScrollStateChanged(int i) {

	}
	@Override
	public void onPageSelected(int i) {

	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(msg.arg1);
				break;

			}
		};
	};
}
