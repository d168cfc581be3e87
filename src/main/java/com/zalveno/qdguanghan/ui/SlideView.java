/*
 * Carousel that keeps visibleCount adapter views side by side, each scaled to scale times the
 * view's size. The item at centerIndex is centered, and the other items sit whole item widths to
 * either side. The adapter index wraps around, so the carousel cycles endlessly. scrollOne moves
 * the views by one item: it recycles the view that leaves, adds the one that enters, and animates
 * each view from its old slot. startAutoScroll repeats this on a Timer whose ticks are posted to
 * the UI thread.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 左右滑动界面<br>
 * <br>
 * 用法:
 * 
 * <pre>
 * 创建Adapter, 实现Adapter.getView() 方法, 给出滑动项的外观
 * 调用 setAdapter, 提供Adapter, 加载初始化窗口
 * 调用 startAutoScroll, 启动周期滑动
 * 调用 scrollOne, 滑动一屏
 * 调用 stopAutoScroll, 停止周期滑动
 * 
 */
public class SlideView extends FrameLayout {

	private Timer timer;
	private Adapter adapter;
	private int visibleCount = 5; // 滑窗口显示几个Item
	private int centerIndex = 2; // 中间的item坐标下标
	/**
	 * Net number of steps taken by scrollOne; forward steps add 1 and backward steps subtract 1.
	 * It is added to each slot to find its adapter index.
	 */
	private int offset = 0; // Adapter的偏移
	private float scale = 0.95f; // 主界面和小界面之间的缩进比例
	private List<View> recycledViews = new ArrayList<View>();

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocusState();
	}

	/**
	 * Maps index plus offset into 0..length-1 even when the sum is negative. Example: length 3,
	 * offset 0, index -2 gives -2 % 3 = -2, and adding 3 gives 1.
	 */
	private int wrapIndex(int length, int offset, int index) {
		index = (index + offset) % length;
		if (index < 0) {
			index += length;
		}
		return index;
	}

	private void addItem(int index, boolean atEnd) {
		if (adapter == null)
			return;

		// A view removed by recycleView is handed back to the adapter as convertView, so a scroll
		// reuses views instead of inflating new ones.
		View view = adapter.getView(index,
				recycledViews.size() > 0 ? recycledViews.remove(0) : null, this);
		int width = (int) (getWidth() * scale);
		int height = (int) (getHeight() * scale);
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}

		if (atEnd)
			addView(view, params);
		else
			addView(view, 0, params);
	}

	/**
	 * index is relative to the center slot. Example: width 1000 and scale 0.95 give itemWidth 950,
	 * so slot 0 starts at x 25, slot 1 at 975 and slot -1 at -925. Items are always centered
	 * vertically.
	 */
	private void computeItemRect(int index, Rect rect) {
		if (rect == null)
			return;

		float itemWidth = getWidth() * scale;
		float itemHeight = getHeight() * scale;
		float x = (getWidth() - itemWidth) / 2 + itemWidth * index;
		float y = (getHeight() - itemHeight) / 2;
		rect.left = (int) x;
		rect.top = (int) y;
		rect.right = (int) (rect.left + itemWidth);
		rect.bottom = (int) (rect.top + itemHeight);
	}

	private void refillViews() {
		if (adapter == null)
			return;

		if (adapter.getCount() <= 0)
			return;

		removeAllViews();
		// The slots run from -centerIndex to visibleCount-1-centerIndex. With 3 adapter items, the
		// 5 slots get indices 1, 2, 0, 1, 2, so the same item can appear more than once.
		for (int i = 0; i < visibleCount; ++i) {
			int j = wrapIndex(adapter.getCount(), 0, i - centerIndex);
			addItem(j, true);
		}
		requestLayout();
	}

	void initFocusState() {
		setFocusableInTouchMode(false);
		setFocusable(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Rect rc = new Rect();
		for (int i = 0; i < getChildCount(); ++i) {
			View view = getChildAt(i);
			// Child order equals slot order, so child centerIndex is always the centered one.
			computeItemRect(i - centerIndex, rc);
			view.layout(rc.left, rc.top, rc.right, rc.bottom);
		}
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		refillViews();
	}

	public void startAutoScroll(long period) {
		cancelTimer();
		if (adapter == null)
			return;

		if (adapter.getCount() <= 0)
			return;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on a background thread, and post moves the scroll onto the UI
				// thread that owns the views.
				post(new Runnable() {
					@Override
					public void run() {
						scrollOne(true);
					}
				});
			}
		}, period, period);
	}

	public void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void recycleView(View view) {
		removeView(view);
		recycledViews.add(view);
	}

	public void scrollOne(boolean forward) {
		if (getChildCount() <= 0)
			return;

		final int diff = forward ? 1 : -1;
		offset += diff;

		// Going forward drops the leftmost child and appends the adapter item for the new
		// rightmost slot, offset plus visibleCount-1-centerIndex. Going backward drops the
		// rightmost child and prepends the item for slot offset minus centerIndex.
		if (diff > 0) {
			View view = getChildAt(0);
			recycleView(view);
			addItem(wrapIndex(adapter.getCount(), offset, visibleCount
					- 1 - centerIndex), true);
		} else {
			View view = getChildAt(getChildCount() - 1);
			recycleView(view);
			addItem(
					wrapIndex(adapter.getCount(), offset, 0 - centerIndex),
					false);
		}

		final ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				Rect from = new Rect();
				Rect to = new Rect();
				for (int i = 0; i < getChildCount(); ++i) {
					View view = getChildAt(i);
					computeItemRect(i - centerIndex, from);
					computeItemRect(i - centerIndex - diff, to);
					// Each child is first shifted to the slot it held before the step, one item
					// width away (+itemWidth going forward, -itemWidth going back), and then eased
					// to 0 over 300 ms.
					view.setTranslationX(from.left - to.left);
					view.animate().translationX(0).setDuration(300)
							.setInterpolator(new DecelerateInterpolator())
							.start();
				}
				return true;
			}
		});
	}
}
