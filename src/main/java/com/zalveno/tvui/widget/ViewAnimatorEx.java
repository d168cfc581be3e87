/*
 * Keeps two pieces of state beside the view tree: the direction each added child animates in, and
 * the set of children whose hide animation is still running. Show and hide requests find the child
 * by view id through findChildById, change its visibility, notify IViewAnimatorExChildView
 * children, and then hand off to animateChild. animateChild runs a ViewPropertyAnimator and, for a
 * hide, makes the child GONE only when the animation ends. Only children added through
 * insertMaskView have a direction; any other child switches at once.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A frame whose children start hidden and are shown and hidden by id, each sliding in and out in
 * its own direction. A child that implements IViewAnimatorExChildView is told when it is shown
 * (attached to the mask) and hidden (detached), and when its animation starts and ends.
 */
public class ViewAnimatorEx extends FrameLayout {
    private static final long ANIMATION_DURATION = 300;

    /**
     * The direction a child moves in while it is shown; it moves back the other way when hidden.
     */
    public enum AnimationDirection {
        NONE, UP, DOWN, LEFT, RIGHT, CENTER
    }

    public interface IViewAnimatorExChildView {
        void onAttachToMask(ViewAnimatorEx mask);

        void onDetachFromMask(ViewAnimatorEx mask);

        default void onAnimationStart() {
        }

        default void onAnimationEnd() {
        }
    }

    /**
     * Keyed by child view. It is filled in insertMaskView and cleared in onViewRemoved, so removed
     * views are not held.
     */
    private final Map<View, AnimationDirection> directions = new HashMap<View, AnimationDirection>();
    /**
     * Children that are still VISIBLE because their slide-out is running. Until the end action
     * sets GONE, visibility alone cannot tell them apart from shown children.
     */
    private final Set<View> hidingChildren = new HashSet<View>();

    public ViewAnimatorEx(Context context) {
        super(context);
    }

    public ViewAnimatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMaskView(View view, int gravity, AnimationDirection direction) {
        insertMaskView(view, gravity, direction, -1);
    }

    /**
     * Adds the view hidden at index (-1 appends), placed in the frame by gravity.
     */
    public void insertMaskView(View view, int gravity, AnimationDirection direction, int index) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only the width and height of any params the view already has are carried over. A view
        // without params wraps its content.
        LayoutParams layoutParams = params == null
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(params);
        layoutParams.gravity = gravity;
        directions.put(view, direction);
        // Starting as GONE keeps the new child out of layout and lets the first showChild pass its
        // visibility check.
        view.setVisibility(View.GONE);
        addView(view, index, layoutParams);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // A view added again later must go through insertMaskView to get its direction back.
        directions.remove(child);
        hidingChildren.remove(child);
    }

    public void showChild(int id) {
        View child = findChildById(id);
        // Shows a child that is not visible, or one still VISIBLE but in the middle of a hide,
        // which remove also takes out of the hiding set. A child that is already fully shown is
        // left alone, so repeated calls do not restart its animation.
        if (child != null && (child.getVisibility() != View.VISIBLE || hidingChildren.remove(child))) {
            child.setVisibility(View.VISIBLE);
            if (child instanceof IViewAnimatorExChildView) {
                ((IViewAnimatorExChildView) child).onAttachToMask(this);
            }
            animateChild(child, true);
        }
    }

    public void hideChild(int id) {
        View child = findChildById(id);
        if (child != null && child.getVisibility() == View.VISIBLE) {
            // The child stays VISIBLE while it slides out. Being in this set marks it as leaving
            // until the end action or a new showChild removes it.
            hidingChildren.add(child);
            if (child instanceof IViewAnimatorExChildView) {
                ((IViewAnimatorExChildView) child).onDetachFromMask(this);
            }
            animateChild(child, false);
        }
    }

    public void toggleChild(int id) {
        View child = findChildById(id);
        // A child in the middle of a hide counts as hidden here, so toggling it shows it again.
        if (child != null && child.getVisibility() == View.VISIBLE && !hidingChildren.contains(child)) {
            hideChild(id);
        } else {
            showChild(id);
        }
    }

    public void showChildren(int... ids) {
        for (int id : ids) {
            showChild(id);
        }
    }

    public void showChildren(List<Integer> ids) {
        for (int id : ids) {
            showChild(id);
        }
    }

    public void hideChildren(int... ids) {
        for (int id : ids) {
            hideChild(id);
        }
    }

    public void hideChildrenExcept(List<Integer> ids) {
        // Ids are compared by value through contains, which boxes each int. Every child whose id
        // is not listed is hidden, and hideChild skips any child that is already not visible.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int id = getChildAt(i).getId();
            if (!ids.contains(id)) {
                hideChild(id);
            }
        }
    }

    /**
     * A linear scan that returns the first child with the id, or null when none matches. Ids are
     * therefore expected to be unique among the children.
     */
    private View findChildById(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    /**
     * Slides the child from outside its edge to its place when shown, and back out when hidden;
     * CENTER grows and fades it in. A hidden child is gone once its animation ends.
     */
    private void animateChild(final View child, final boolean show) {
        AnimationDirection direction = directions.get(child);
        // Cancelling drops the previous animation's end action, so a hide interrupted by a show
        // never turns the child GONE afterwards.
        child.animate().cancel();
        // With no direction, or with NONE, visibility switches at once and the start and end
        // callbacks are not called.
        if (direction == null || direction == AnimationDirection.NONE) {
            child.setVisibility(show ? View.VISIBLE : View.GONE);
            hidingChildren.remove(child);
            return;
        }
        // A child that has never been laid out, such as one still GONE, has a size of 0, so the
        // frame's size is used as the distance instead.
        float width = child.getWidth() > 0 ? child.getWidth() : getWidth();
        float height = child.getHeight() > 0 ? child.getHeight() : getHeight();
        float outX = 0f;
        float outY = 0f;
        switch (direction) {
            case UP:
                // Positive Y lies below the child's place, so UP enters from below. With a height
                // of 200, a shown child starts at translationY 200 and rises to 0, and a hidden
                // child slides back down to 200.
                outY = height;
                break;
            case DOWN:
                outY = -height;
                break;
            case LEFT:
                outX = width;
                break;
            case RIGHT:
                outX = -width;
                break;
            default:
                break;
        }
        boolean center = direction == AnimationDirection.CENTER;
        // Only a show jumps the child to its starting point outside; a hide animates from wherever
        // the child is now.
        if (show) {
            child.setTranslationX(outX);
            child.setTranslationY(outY);
            if (center) {
                child.setAlpha(0f);
                child.setScaleX(0.5f);
                child.setScaleY(0.5f);
            }
        }
        if (child instanceof IViewAnimatorExChildView) {
            ((IViewAnimatorExChildView) child).onAnimationStart();
        }
        // For a hide, directions other than CENTER animate alpha and scale to 1, which is where a
        // finished show leaves them. CENTER shrinks the child to half size and fades it to 0.
        child.animate()
                .translationX(show ? 0f : outX)
                .translationY(show ? 0f : outY)
                .alpha(show || !center ? 1f : 0f)
                .scaleX(show || !center ? 1f : 0.5f)
                .scaleY(show || !center ? 1f : 0.5f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    // After a hide, the child becomes GONE and every transform is reset. A later
                    // show through the NONE path therefore finds it at its normal place, size and
                    // opacity.
                    if (!show) {
                        hidingChildren.remove(child);
                        child.setVisibility(View.GONE);
                        child.setTranslationX(0f);
                        child.setTranslationY(0f);
                        child.setAlpha(1f);
                        child.setScaleX(1f);
                        child.setScaleY(1f);
                    }
                    if (child instanceof IViewAnimatorExChildView) {
                        ((IViewAnimatorExChildView) child).onAnimationEnd();
                    }
                })
                .start();
    }
}
