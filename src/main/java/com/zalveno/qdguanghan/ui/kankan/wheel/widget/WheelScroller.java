package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller class handles scrolling events and updates the wheel
 */
public class WheelScroller {

    /**
     * Scrolling listener interface
     */
    public interface ScrollingListener {
        /**
         * Scrolling callback called when scrolling is performed.
         * @param distance the distance to scroll
         */
        void onScroll2(int distance);
        
        /**
         * Starting callback called when scrolling is started
         */
        void onStarted();
        
        /**
         * Finishing callback called after justifying
         */
        void onFinished();
        
        /**
         * Justifying callback called to justify a view when scrolling is ended
         */
        void onJustify();
    }
    
    /** Scrolling duration */
    private static final int SCROLLING_DURATION = 400;
    
    /** Minimum delta for scrolling */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    // Listener
    private ScrollingListener listener;

    // Context
    private Context context;

    // Scrolling
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    private float lastTouchY;
    private boolean isScrolling;

    /**
     * Constructor
     *
     * @param context the current context
     * @param listener the scrolling listener
     */
    @SuppressLint("NewApi")
	public WheelScroller(Context context, ScrollingListener listener) {
        // Long press is off so a held finger never becomes a long-press gesture.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Scrolling listener
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returns true and scrolls nothing; drag distance is applied in onTouchEvent.
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        // Velocity is negated because the handler sends lastScrollY - currY. A downward fling
        // moves currY down, giving positive deltas, like a downward drag. The bounds let the fling
        // run unclamped.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            scroller.fling(0, lastScrollY, 0, (int)-velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            scheduleMessage(0);
            return true;
        }
    };

    /**
     * Set the the specified scrolling interpolator
     * 
     * @param interpolator
     *            the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        // Stops the old scroller first so a running animation does not keep a reference.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }
    
    /**
     * Handles Touch event
     *
     * @param event
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // A new touch halts any fling and drops pending handler messages.
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            scroller.forceFinished(true);
            removeScrollMessages();
            break;

        case MotionEvent.ACTION_MOVE:
            // perform scrolling
            int distanceY = (int)(event.getY() - lastTouchY);
            // lastTouchY moves only on a whole-pixel step, so sub-pixel moves add up. For example,
            // two 0.6 px moves give 0, then 1.
            if (distanceY != 0) {
                startScrolling();
                listener.onScroll2(distanceY);

                lastTouchY = event.getY();
            }
            break;
        }
        // Without a fling on ACTION_UP, justification starts directly; a fling ends through the
        // handler instead.
        if (!gestureDetector.onTouchEvent(event)) {
            // There was not Fling event since last Move event
            if (event.getAction() == MotionEvent.ACTION_UP)
                onScrollEnd();
        }
        // Always consumes the event so the rest of the gesture arrives here.
        return true;
    }

    /**
     * Scrolls the wheel
     * @param delta the scrolling value
     * @param time the scrolling duration, or 0 for the default duration
     */
    public void startScroll(int delta, int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 means the 400 ms default.
        scroller.startScroll(0, 0, 0, delta, time != 0 ? time : SCROLLING_DURATION);
        scheduleMessage(0);
        startScrolling();
    }

    /**
     * Stops scrolling
     */
    public void stopFling() {
        scroller.forceFinished(true);
    }

    /**
     * Custom message objects
     */
    private final int scrollMessageId = 0;
    private final int finishMessageId = 1;

    /**
     * Schedules a custom message
     * @param id id of message to schedule
     */
    private void scheduleMessage(int id) {
        // Clears both message kinds so only one drives the scroller at a time.
        removeScrollMessages();
        handler.sendEmptyMessage(id);
    }

    /**
     * Removes scrolling custom message
     */
    private void removeScrollMessages() {
        handler.removeMessages(scrollMessageId);
        handler.removeMessages(finishMessageId);
    }

    /**
     * Scrolling custom messages handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();

            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;

            if (delta != 0) {
                listener.onScroll2(delta);
            }

            // scrolling is not finished when it comes to final Y
            // so, finish it manually
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            // The message keeps its id while running. When the scroll phase ends, it goes on to
            // justify. When the finish phase ends, scrolling stops.
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == scrollMessageId) {
                onScrollEnd();
            } else {
                stopScrolling();
            }
        }
    };

    /**
     * Justifies wheel
     */
    private void onScrollEnd(){
        // onJustify runs before the finish message is queued, so any motion it starts is driven in
        // the finish phase.
        listener.onJustify();
        scheduleMessage(finishMessageId);
    }

    /**
     * Starts scrolling
     */
    private void startScrolling() {
        // The flag makes onStarted fire once per scroll, however many moves follow.
        if (!isScrolling) {
            isScrolling = true;
            listener.onStarted();
        }
    }

    /**
     * Stops scrolling
     */
    void stopScrolling() {
        // onFinished fires once; the flag clears after the callback returns.
        if (isScrolling) {
            listener.onFinished();
            isScrolling = false;
        }
    }
}
