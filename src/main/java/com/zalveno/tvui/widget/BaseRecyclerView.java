/*
 * Works only from the children that are laid out. A child counts as visible when its bounds
 * overlap the view's own rectangle, and only then is its adapter position looked up. Both getters
 * scan every child, so they do not depend on the order the layout manager keeps children in.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells which adapter positions are on screen, whatever its layout manager.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lowest adapter position among the children inside the view's bounds, or NO_POSITION.
     */
    public int getFirstVisiblePosition() {
        int first = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            int position = getVisibleChildPosition(getChildAt(i));
            // NO_POSITION is -1, so a plain minimum would always return it; these checks skip it
            // instead.
            if (position != NO_POSITION && (first == NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }

    /**
     * The highest adapter position among the children inside the view's bounds, or NO_POSITION.
     */
    public int getLastVisiblePosition() {
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            // A plain max works here because NO_POSITION is -1 and every real position is larger.
            last = Math.max(last, getVisibleChildPosition(getChildAt(i)));
        }
        return last;
    }

    private int getVisibleChildPosition(View child) {
        // A child that only touches an edge, for example with right == 0, counts as off screen. A
        // child that is partly shown counts as visible.
        if (child.getRight() <= 0 || child.getBottom() <= 0 || child.getLeft() >= getWidth()
                || child.getTop() >= getHeight()) {
            return NO_POSITION;
        }
        return getChildAdapterPosition(child);
    }
}
