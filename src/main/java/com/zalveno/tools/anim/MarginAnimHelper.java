/*
 * Drives one ValueAnimator that writes an integer margin into a view's MarginLayoutParams on every
 * frame and applies them again. Setup runs in order: setDuration and setInterpolator, then
 * setMargin, which reads the start value and installs the update listener, then start, which
 * attaches the optional start and end listener. The helper can be reused, because each setMargin
 * and each start replaces the listeners installed before.
 */
package com.zalveno.tools.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates one margin of a view from its current value to a target value.
 */
public class MarginAnimHelper {
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    private final ValueAnimator animator = new ValueAnimator();
    /**
     * The listener is read when the animation starts and ends, not when start is called, so one
     * set after start still hears onAnimationEnd.
     */
    private AnimatorListener animatorListener;

    public MarginAnimHelper setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public MarginAnimHelper setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public void setAnimatorListener(AnimatorListener listener) {
        animatorListener = listener;
    }

    /**
     * The margin of the view on the side direction goes to margin pixels.
     */
    public MarginAnimHelper setMargin(final View view, final Direction direction, int margin) {
        // The view's layout params must be MarginLayoutParams, or this cast throws.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int from;
        // The start value is read now. A margin changed between setMargin and start jumps back to
        // this value on the first frame.
        switch (direction) {
            case LEFT:
                from = params.leftMargin;
                break;
            case TOP:
                from = params.topMargin;
                break;
            case RIGHT:
                from = params.rightMargin;
                break;
            default:
                from = params.bottomMargin;
                break;
        }
        animator.setIntValues(from, margin);
        // Only one update listener is kept, so a second setMargin replaces the earlier view and
        // side rather than animating both.
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            switch (direction) {
                case LEFT:
                    params.leftMargin = value;
                    break;
                case TOP:
                    params.topMargin = value;
                    break;
                case RIGHT:
                    params.rightMargin = value;
                    break;
                default:
                    params.bottomMargin = value;
                    break;
            }
            // Setting the params again asks for a new layout. Changing the fields alone would not
            // move the view.
            view.setLayoutParams(params);
        });
        return this;
    }

    public void start() {
        // Old listeners are removed first, so repeated start calls don't report each event more
        // than once.
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
