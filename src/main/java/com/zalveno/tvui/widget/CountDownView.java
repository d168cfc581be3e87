/*
 * Drives the countdown by posting one Runnable to the view's own message queue. startCount arms
 * it, each tick posts it again until the count reaches zero, and removeCallbacks cancels the
 * pending tick.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a countdown, one tick a second, and tells its listener when the
 * countdown starts and when it reaches zero.
 */
public class CountDownView extends TextView {
    private static final int COUNT_SECONDS = 5;

    public interface OnCountDownListener {
        void start();

        void onFinish();
    }

    private OnCountDownListener countDownListener;
    private int secondsLeft;
    /**
     * A single shared instance, so removeCallbacks can find and cancel the tick that is pending.
     */
    private final Runnable tick = this::onTick;

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        countDownListener = listener;
    }

    /**
     * Starts again from the full count.
     */
    public void startCount() {
        // Cancels any pending tick first, so a restart never leaves two tick chains running.
        removeCallbacks(tick);
        secondsLeft = COUNT_SECONDS;
        setText(String.valueOf(secondsLeft));
        if (countDownListener != null) {
            countDownListener.start();
        }
        postDelayed(tick, 1000);
    }

    /**
     * Stops without telling the listener.
     */
    public void stopCount() {
        removeCallbacks(tick);
    }

    private void onTick() {
        secondsLeft--;
        setText(String.valueOf(secondsLeft));
        // Starting from 5, the ticks show 4, 3, 2, 1 and 0. onFinish runs on the tick that shows
        // 0, about 5 s after the start.
        if (secondsLeft > 0) {
            postDelayed(tick, 1000);
        } else if (countDownListener != null) {
            countDownListener.onFinish();
        }
    }
}
