/*
 * Shows multi-line text one wrapped line at a time, scrolling the next line up into view every 3
 * seconds. A hidden measuring TextView splits the text into the lines its layout wraps. Two
 * TextViews alternate roles by the parity of flipIndex: one sits in view and the other waits above
 * it with the next line. The timer is cancelled on detach and restarted with the same task and
 * period on reattach.
 */
package com.zalveno.qdguanghan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 逐行上下翻动显示文本
 */
public class TextFlipView2 extends FrameLayout {

	private Timer timer;
	private Runnable timerTask;
	private long timerPeriod;
	private boolean resumeTimer;
	private String text;
	private int flipIndex;
	private List<TextView> textViews;
	private TextView measureView;
	private List<String> lines;

	/**
	 * flipToNext increments flipIndex before this runs, and its requestLayout swaps which view
	 * sits in place before the pre-draw callback fires. Both views are then pushed down one height
	 * and animated back, so the new line rises from below while the old one rises out of the top.
	 * When the animation ends, the texts are refreshed so the hidden view holds the following
	 * line.
	 */
	private void animateFlip() {
		final ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				TextView from = textViews.get(flipIndex % 2);
				TextView to = textViews.get((flipIndex + 1) % 2);
				from.setTranslationY(from.getHeight());
				to.setTranslationY(to.getHeight());
				from.animate().setDuration(300)
						.translationY(0);
				to.animate().setDuration(300)
						.translationY(0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						updateTexts();
					}
				});
				return true;
			}
		});
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Uses the measuring view's layout to cut the text at its wrap points. Example: if the layout
	 * wraps "abcdef" after "abc", the lines are "abc" and "def". Empty text leaves no lines.
	 */
	private void splitLines() {
		lines.clear();
		if (TextUtils.isEmpty(text))
			return;
		measureView.setText(text);
		int count = measureView.getLineCount();
		for (int i = 0; i < count; ++i) {
			int start = measureView.getLayout().getLineStart(i);
			int end = measureView.getLayout().getLineEnd(i);
			lines.add(text.substring(start, end));
		}
	}

	public interface Callback {
		void onComplete();
	}

	public List<TextView> getTextViews() {
		return textViews;
	}

	/**
	 * The task and period are stored so onAttachedToWindow can restart the same schedule. The
	 * Timer thread only posts the task, so it runs on the UI thread.
	 */
	private void schedule2(final Runnable task, long timeout) {
		cancelTimer();
		timerTask = task;
		timerPeriod = timeout;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				post(task);
			}
		}, timeout, timeout);
	}

	private void updateTexts() {
		if (!TextUtils.isEmpty(text) && lines.size() > 0) {
			TextView from = textViews.get(flipIndex % 2);
			from.setText(lines.get(flipIndex % lines.size()));
			TextView to = textViews.get((flipIndex + 1) % 2);
			to.setText(lines.get((flipIndex + 1) % lines.size()));
		}
	}

	public void flipToNext() {
		flipIndex++;
		animateFlip();
		requestLayout();
	}

	public void start() {
		if (TextUtils.isEmpty(text))
			return;

		if (measureView.getLineCount() > 0) {
			requestLayout();
			startFlipping(1000000, null);
			return;
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 200);
	}

	public void startFlipping(final int loopCount, final Callback completion) {
		schedule2(new Runnable() {
			@Override
			public void run() {
				// Stops once flipIndex reaches loopCount times the line count minus 1. Example: 3
				// lines and loopCount 1 stop at flipIndex 2, after the third line has shown for
				// one period. With no lines the limit is -1, so the first tick stops at once.
				if (flipIndex >= loopCount * lines.size() - 1) {
					cancelTimer();
					if (completion != null) {
						completion.onComplete();
					}
				} else
					flipToNext();
			}
		}, 3000);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		TextView t1 = textViews.get(flipIndex % 2);
		TextView t2 = textViews.get((flipIndex + 1) % 2);
		int width = getWidth();
		t1.layout(0, 0, width, t1.getHeight());
		// The other view is placed directly above the visible area, which is where the next line
		// starts.
		t2.layout(0, -t2.getHeight(), width, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size follows the currently shown text view: an EXACTLY spec is used as given,
		// AT_MOST is capped by the spec size, and otherwise the measured size is used.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		TextView t = textViews.get(flipIndex % 2);
		int measuredWidth = t.getMeasuredWidth();
		int measuredHeight = t.getMeasuredHeight();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(measuredWidth, widthSize);
		} else {
			width = measuredWidth;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(measuredHeight, heightSize);
		} else {
			height = measuredHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (resumeTimer) {
			resumeTimer = false;
			schedule2(timerTask, timerPeriod);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Records whether flipping was running, so that reattaching resumes it.
		resumeTimer = timer != null;
		cancelTimer();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Wrap points depend on the width, so the lines are split again whenever the size changes.
		splitLines();
	}

	public void setText(String text) {
		// Removes lines that hold only spaces or tabs, with their line break. For example,
		// "a\n\nb" becomes "a\nb", so no flip shows a blank line.
		this.text = text.replaceAll("(?m)^[ \t]*\r?\n", "");
		splitLines();
		flipIndex = 0;
		updateTexts();
		requestLayout();
	}

	protected TextFlipView2() {
		super(null);
	}
}
