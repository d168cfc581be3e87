/*
 * A LinearLayoutManager that replaces RecyclerView's "bring this rectangle on screen" scroll with
 * one that moves the requested child toward the middle of the layout.
 * requestChildRectangleOnScreen gets dx and dy from computeCenterOffsets. When focusedChildVisible
 * is set, it checks with isFocusedChildVisible that the focused child would still overlap the
 * padded area after moving. It then scrolls at once or smoothly with the shared interpolator.
 * onLayoutChildren runs the normal layout only while layoutFrozen is false.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 居中滚动的 LinearLayoutManager。
 */
public class MiddleLinearLayoutManager extends LinearLayoutManager {

    /* ---------------------- 配置 ---------------------- */

    /** 偏差小于该阈值时不额外滚动 */
    private int snapThreshold = 100; // px

    /** 为 true 时跳过布局 */
    private boolean layoutFrozen = false;

    /** 滚动插值器，使用加速-减速曲线 */
    private AccelerateDecelerateInterpolator interpolator;

    /* ------------------- 构造函数 ------------------- */

    public MiddleLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Both constructors create the interpolator, so smoothScrollBy in
        // requestChildRectangleOnScreen never receives a null interpolator.
        initInterpolator();
    }

    public MiddleLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInterpolator();
    }

    /* -----------------------------------------------------
     *                     核心滚动逻辑
     * ----------------------------------------------------- */

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent,
                                                 View child,
                                                 Rect rect,
                                                 boolean immediate,
                                                 boolean focusedChildVisible) {
        /* ------- 1. 计算偏移量 -------- */
        int[] dxdy = computeCenterOffsets(child, rect);
        int dx = dxdy[0];
        int dy = dxdy[1];

        /* ------- 2. 是否需要滚动 -------- */
        boolean shouldScroll = true;

        // When focusedChildVisible is set, scrolling is cancelled if the focused child would fall
        // fully outside the padded bounds after the offset. It is also cancelled if the parent has
        // no focused child, because isFocusedChildVisible then returns false.
        if (focusedChildVisible && !isFocusedChildVisible(parent, rect, dx, dy)) {
            shouldScroll = false;
        }
        // A zero offset on both axes starts no scroll, and false is returned.
        if (dx == 0 && dy == 0) shouldScroll = false;

        /* ------- 3. 执行滚动 -------- */
        if (shouldScroll) {
            if (immediate) {
                parent.scrollBy(dx, dy);
            } else {
                // The smooth scroll runs for 280 ms along the accelerate-decelerate curve.
                parent.smoothScrollBy(dx, dy, interpolator, 280);
            }
        }
        // True only when a scroll was actually started.
        return shouldScroll;
    }

    /* ----------------------------------------------------
     *                    辅助方法
     * ---------------------------------------------------- */

    /** 计算偏移量，保持视图整体在中心附近 */
    private int[] computeCenterOffsets(View focusedChild, Rect r) {
        int[] out = new int[2];

        /* 顶部 0~30px 以内的偏移视为 0 */
        int rectTop = r.top;
        // Only tops from 0 to 30 inclusive are snapped; negative tops and tops above 30 are kept
        // as given.
        if (rectTop <= 30 && rectTop >= 0) rectTop = 0;

        int parentRight = getWidth();
        int parentBottom = getHeight();

        int childLeft = focusedChild.getLeft()
                + r.left
                - focusedChild.getScrollX();

        int childTop = focusedChild.getTop()
                + rectTop
                - focusedChild.getScrollY();

        /* 计算让 child 居中所需的左/右、上/下偏移 */
        int dx = childLeft - Math.abs((parentRight / 2) - (focusedChild.getWidth() / 2));
        // Each offset is the child's position minus the edge position that would center a child of
        // that size. For a parent 1000 high, a child 200 high and childTop 700, the target is 400,
        // so dy is 300. Scrolling by 300 puts the child's top at 400 and its center at 500.
        // Math.abs keeps the target positive when the child is larger than the parent: a height of
        // 1200 gives 100.
        int dy = childTop - Math.abs((parentBottom / 2) - (focusedChild.getHeight() / 2));

        /* 纵向偏移小于阈值时不滚动 */
        if (Math.abs(dy) < snapThreshold && childTop > dy) dy = 0;
        // Small vertical corrections are dropped. With childTop 450 and the same 1000/200 sizes,
        // dy is 50, which is under 100, and 450 > 50, so dy becomes 0. dx gets no such threshold.
        if (snapThreshold > Math.abs(dy) && childTop > dy) dy = 0;

        out[0] = dx;
        out[1] = dy;
        return out;
    }

    /** 判断滚动后焦点子视图是否仍与父容器的可见区域相交 */
    private boolean isFocusedChildVisible(RecyclerView parent,
                                          Rect r,
                                          int dx,
                                          int dy) {
        View focused = parent.getFocusedChild();
        if (focused == null) return false;

        final int boundsLeft = getPaddingLeft() + 0;
        final int boundsTop = getPaddingTop() + 0;
        final int boundsRight = getWidth() - getPaddingRight();
        final int boundsBottom = getHeight() - getPaddingBottom();

        /* 注意这里要把偏移量减掉，才能判断实际是否可见 */
        getDecoratedBoundsWithMargins(focused, r);
        // getDecoratedBoundsWithMargins overwrites r, the Rect object the parent passed in, with
        // the focused child's bounds including decorations and margins. A positive dy scrolls
        // content up, so the child's top after scrolling is top - dy.
        int left = r.left - dx;
        int right = r.right - dx;
        int top = r.top - dy;
        int bottom = r.bottom - dy;

        // The comparisons are strict, so a child that only touches a padded edge counts as not
        // visible.
        return (left < boundsRight)
                && (right > boundsLeft)
                && (top < boundsBottom)
                && (bottom > boundsTop);
    }

    /** 初始化默认插值器 */
    private void initInterpolator() {
        interpolator = new AccelerateDecelerateInterpolator();
    }

    /* ------------------ Overrides ------------------ */

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // While frozen, no layout pass happens at all, and children keep their current positions.
        if (!layoutFrozen) {
            super.onLayoutChildren(recycler, state);
        }
    }
}
