/*
 * A RecyclerView for D-pad navigation that turns a held up or down key into a frame-driven fast
 * scroll. dispatchKeyEvent starts the scroll after enough key repeats. startFastScroll moves focus
 * onto the list and hides its focus-change listener while it does so. computeScroll then steps by
 * a fixed amount each frame, slows down once the key stops repeating, and finishFastScroll
 * restores the listener. The class also draws the focused child on top and can jump to a position
 * after a delay, then put focus back.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.tvui.utils.Log;

public class FastRecyclerView extends BaseRecyclerView { 
	private static final String LOG_TAG = "FastRecyclerView";

	private RecyclerView.LayoutManager layoutManager;
	
	private boolean horizontalScroll;
	private boolean verticalScroll;

	/**
	 * These are the three phases. fastScrolling means the key drives steps of constant size,
	 * stoppingScroll means the list is slowing down, and stoppedScroll means finishFastScroll
	 * should run on the next computeScroll.
	 */
	private boolean fastScrolling;
	private boolean stoppingScroll;
	private boolean stoppedScroll;
	
	/**
	 * scrollStep is a signed number of pixels per frame, applied to every axis the layout manager
	 * scrolls. scrollStepDelta has the same sign and is subtracted from it on each slowing frame.
	 */
	private int scrollStep;
	private int scrollStepDelta;
	private int scrollDirection;

    private OnFocusResumeListener focusResumeListener;
    private View.OnFocusChangeListener savedFocusListener;
	/**
	 * This is false only inside clearFocusListener, so clearing the listener leaves
	 * savedFocusListener intact.
	 */
	private boolean recordFocusListener;

	private FastScrollListener fastScrollListener;
	
	private boolean keyFastScrolling;

	public FastRecyclerView(Context context) {
		super(context);
		init();
	}

	public FastRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Checks the horizontal axis first. The vertical axis is only asked when the horizontal one
	 * cannot move in scrollDirection.
	 */
	private boolean canFastScroll() {
		boolean ret = false;
		if(horizontalScroll) {
			ret = canScrollHorizontally(scrollDirection);
		}
		if(!ret && verticalScroll) {
			ret = canScrollVertically(scrollDirection);
		}
		return ret;
	}

	private boolean canFastScroll(int direction) {
		return (horizontalScroll && canScrollHorizontally(direction)) || (verticalScroll && canScrollVertically(direction));
	}

	private void clearFocusListener() {
		recordFocusListener = false;
		setOnFocusChangeListener(null);
		recordFocusListener = true;
	}

	private void init() {
		// FOCUS_AFTER_DESCENDANTS lets items take focus. blockDescendantFocus switches to
		// FOCUS_BEFORE_DESCENDANTS, and resumeFocus switches back.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setHasFixedSize(true);
		setWillNotDraw(true);
		setOverScrollMode(OVER_SCROLL_NEVER);

		setChildrenDrawingOrderEnabled(true);
		setClipChildren(false);
		setClipToPadding(false);
		setClickable(false);
		//disable the change animation
		setItemAnimator(null);

		layoutManager = getLayoutManager();

		recordFocusListener = true;

		fastScrolling = false;
		stoppingScroll = false;
		stoppedScroll = false;
		scrollDirection = 0;
	}
	
	/**
	 * Focuses getTargetFocusView, or the list itself when that returns null, and then notifies
	 * focusResumeListener.
	 */
	private void resumeFocus() {
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		View targetItem = getTargetFocusView();
		if(targetItem == null) {
			this.requestFocus();
		}else {
			targetItem.requestFocus();
		}

        if(this.focusResumeListener != null) {
            this.focusResumeListener.onFocusResume();
        }
	}
	
	protected void scheduleResumeFocus() {
		final FastRecyclerView self = this;
		// Runs on the view's message queue about 10 ms later, not inside this call.
		this.postDelayed(() -> self.resumeFocus(), 10);
	}
	
	public void blockDescendantFocus() {
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		this.requestFocus();
	}

	/**
	 * Jumps without animation, and only when the target is off screen. Focus is then resumed in a
	 * later post.
	 */
	private void jumpToPosition(int targetPosition) {
		scrollIfNotVisible(targetPosition, false);
		scheduleResumeFocus();
	}
	
	/**
	 * At the edge this switches to the slowing phase and reports the end. decelerateFastScroll
	 * then fails its own canFastScroll check, so the scroll is marked stopped one frame later.
	 */
	private boolean advanceFastScroll() {
		boolean ret = canFastScroll();
		if(ret) {
			int dx = 0;
			int dy = 0;
			if(horizontalScroll) {
				dx = scrollStep;
			}
			if(verticalScroll) {
				dy = scrollStep;
			}
			scrollBy(dx, dy);
                postInvalidate();
		}else {
			fastScrolling = false;
			stoppingScroll = true;
			if(fastScrollListener != null) {
				fastScrollListener.onFastScrollReachedEnd();
			}
		}
		return ret;
	}
	
	/**
	 * Worked example: with a start of 120 and a delta of 3, the steps run 117, 114, and so on down
	 * to 3, which is 39 frames. The step then reaches 0 and the scroll is marked stopped.
	 */
	private void decelerateFastScroll() {
		boolean ret = canFastScroll();
		if(ret) {
			scrollStep -= scrollStepDelta;
			// Stops as soon as the step reaches zero or its sign no longer matches
			// scrollDirection.
			if(!((scrollStep > 0 && scrollDirection > 0) || (scrollStep < 0 && scrollDirection < 0))) {
				ret = false;
			}
		}
		
		if(ret) {
			int dx = 0;
			int dy = 0;
			if(horizontalScroll) {
				dx = scrollStep;
			}
			if(verticalScroll) {
				dy = scrollStep;
			}
			scrollBy(dx, dy);
            postInvalidate();
		}else {
			stoppingScroll = false;
			stoppedScroll = true;
		}
	}
	
	int keyDirection = 0;//-1 :up, 1:down
	
	/**
	 * Never change the value of keyDirection anywhere but dispatchKeyEvent.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			this.keyDirection = -1;
			// Fast scrolling starts only after more than 6 key repeats, i.e. on a held key, and
			// only if the list can still move in the key's direction.
			if(repeatCount > 6 && canFastScroll(keyDirection)) {
				startKeyFastScroll(event);
				return true;
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			this.keyDirection = 1;
			if(repeatCount > 6 && canFastScroll(keyDirection)) {
				startKeyFastScroll(event);
				return true;
			}
		}

		// Any other key event ends the key-driven phase and starts slowing down. This includes the
		// key-up of the held key and repeats of 6 or fewer.
		if(this.keyFastScrolling) {
			keyFastScrolling = false;
			stoppingScroll = true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Only the first qualifying repeat sets up the scroll. Later repeats still return true, which
	 * keeps them from moving focus.
	 */
	private boolean startKeyFastScroll(KeyEvent event) {
		boolean ret = canFastScroll(keyDirection);
		if(ret) {
			if((verticalScroll && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) || 
			 (horizontalScroll && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT))) {
				 
				 if(!keyFastScrolling) {
					keyFastScrolling = true;
					if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						scrollDirection = 1;
						scrollStep = 120;
						scrollStepDelta = 3;
					}else {
						scrollDirection = -1;
						scrollStep = -120;
						scrollStepDelta = -3;
					}
						
					if(fastScrollListener != null) {
						fastScrollListener.onFastScrollStart(scrollDirection);
					}

					startFastScroll();
				}
			}
		}
		
		return ret;
	}
	
	private void restoreFocusListener() {
		setOnFocusChangeListener(savedFocusListener);
	}

	/**
	 * The listener is cleared so that requestFocus on the list is not reported. The first step is
	 * taken here, and computeScroll takes the later ones.
	 */
	private void startFastScroll() {
		Log.debug(LOG_TAG, "startFastScroll  ");
		fastScrolling = true;
		stoppedScroll = false;
		stoppingScroll = false;
		clearFocusListener();
		if(requestFocus()) {
			Log.debug(LOG_TAG, "startFastScroll  handle focus");
		}
		
		int dx = 0;
		int dy = 0;
		if(horizontalScroll) {
			dx = scrollStep;
		}
		if(verticalScroll) {
			dy = scrollStep;
		}
		scrollBy(dx, dy);
	}
	
	/**
	 * Reports scrollDirection as it was set when the scroll started.
	 */
	private void finishFastScroll() {
		restoreFocusListener();
		fastScrolling = false;
		stoppingScroll = false;
		stoppedScroll = false;
		if(fastScrollListener != null) {
			fastScrollListener.onFastScrollStopped(scrollDirection);
		}
	}

	public boolean isFastScrolling() {
		return fastScrolling;
	}
	
    @Override
    public void computeScroll() {
		super.computeScroll();
		
		if(keyFastScrolling) {
			if(fastScrolling) {
				Log.debug(LOG_TAG, "computeScroll....onFastScroll");
				advanceFastScroll();
			}
		}

		if(stoppingScroll) {
			// Deceleration only runs while the last D-pad direction matches the scroll direction.
			// Otherwise deceleration is cut short and the scroll finishes on this frame.
			if(keyDirection != scrollDirection) {
				stoppingScroll = false;
				stoppedScroll = true;
			}else {
				Log.debug(LOG_TAG, "computeScroll....onStoppingScroll");
				decelerateFastScroll();
			}
		}
		
		if(stoppedScroll) {
			Log.debug(LOG_TAG, "computeScroll....onStoppedScroll");

			stoppingScroll = false;

			finishFastScroll();
		}
    }

	/**
	 * keyFastScrolling stays set, so computeScroll stops advancing but does not itself begin
	 * slowing down.
	 */
	protected void endFastScrolling() {
		fastScrolling = false;
	}
     
	public void jumpToPositionDelayed(int targetPosition) {
		final int jumpToPosition = targetPosition;
		final FastRecyclerView self = this;
		this.postDelayed(() -> self.jumpToPosition(jumpToPosition), 10);
	}

	protected void scrollIfNotVisible(int targetPosition, boolean smoothScroll) {
		int firstVisibility = this.getFirstVisiblePosition();
		int lastVisibility = this.getLastVisiblePosition();
		// The visible range is inclusive. A target that is already visible does not scroll.
		if (targetPosition < firstVisibility || targetPosition > lastVisibility) {
			if(smoothScroll) {
				this.smoothScrollToPosition(targetPosition);
			}else {
				this.scrollToPosition(targetPosition);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int focusedChildIndex = indexOfChild(getFocusedChild());
		if(focusedChildIndex == -1) return i;
		if(i == childCount - 1) return focusedChildIndex;
		if(i == focusedChildIndex) return childCount - 1;
		return i;
	}

	@Override
	public boolean isInTouchMode() {
		// On KitKat only, the list reports touch mode whenever it holds no focus. Other versions
		// defer to super.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
			return super.isInTouchMode();
		}
		if(hasFocus()) {
			return super.isInTouchMode();
		}else {
			return true;
		}
	}

	public void setFastScrollListener(FastScrollListener listener) {
		fastScrollListener = listener;
	}
	
	/**
	 * Caches the scroll axes. Until this runs, both are false and fast scrolling cannot start. A
	 * null layout throws a NullPointerException when the axes are read.
	 */
	@Override
	public void setLayoutManager(RecyclerView.LayoutManager layout) {
		super.setLayoutManager(layout);
		this.layoutManager = layout;
		this.horizontalScroll = this.layoutManager.canScrollHorizontally();
		this.verticalScroll = this.layoutManager.canScrollVertically();
	}

	public void setResumeListener(OnFocusResumeListener onResumeListener) {
		this.focusResumeListener = onResumeListener;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
		super.setOnFocusChangeListener(onFocusChangeListener);
		// Calls made from clearFocusListener are not recorded, so restoreFocusListener brings back
		// the last listener set from outside.
		if(recordFocusListener)
			savedFocusListener = onFocusChangeListener;
	}

	/**
	 * Subclasses can return the item that should take focus back. Returning null gives focus to
	 * the list itself.
	 */
	protected View getTargetFocusView() {
		return null;
	}

    public interface OnFocusResumeListener {
        void onFocusResume();
    }

	public interface FastScrollListener {
		void onFastScrollReachedEnd();
		void onFastScrollStart(int direction);//1--down/right   -1--up/left
		void onFastScrollStopped(int direction);//1--down/right   -1--up/left
	}
}
