/*
 * Positions RecyclerView items at rectangles precomputed by a Win8PositionHelper and scrolls them
 * along one axis. A full layout lays out every item at the helper's rect and caches each on-screen
 * rect by adapter position in childRects. After that, each scroll step moves offsetX or offsetY,
 * detaches all children and re-attaches only the items whose cached rect meets the visible area
 * widened by a margin. Nothing is laid out until the helper is ready, and the helper reports
 * content-size changes through the listener registered in the constructor.
 */
package com.zalveno.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;

public class Win8LayoutManager extends RecyclerView.LayoutManager implements RecyclerView.SmoothScroller.ScrollVectorProvider
{

    /**
     * Scroll distance in pixels from the top of the content; the scroll methods clamp it and a
     * full layout from position 0 resets it to 0, as with offsetX.
     */
    private int offsetY;
    private int offsetX;
    private Win8PositionHelper positionHelper;
    // 0 = horizontal, 1 = vertical
    private int orientation;
    /**
     * Offset along the active axis at the last layout; doLayout skips its pass while this still
     * matches, and -1 marks it stale.
     */
    private int lastLayoutOffset = -1;
    /**
     * Total scroll extent used for clamping: set by the helper's listener, or read from the
     * helper's content height on a layout while still 0.
     */
    private int contentSize;
    private final Rect decorInsets = new Rect();
    private RecyclerView.Recycler savedRecycler;
    private boolean forceLayout = false;
    private int snapThreshold = 100;
    /**
     * Laid-out rect per adapter position, in content coordinates plus padding; filled by fillFrom
     * and read by layoutVisibleChildren, which subtracts the scroll offset.
     */
    private final SparseArray<Rect> childRects;
    private boolean layoutPaused = false;
    private boolean centerEnabled;

    /**
     * Every content size the helper reports updates contentSize and marks the layout stale.
     */
    public Win8LayoutManager(int orientation, Win8PositionHelper positionHelper)
    {
        this.orientation = orientation;
        childRects = new SparseArray<>();
        this.positionHelper = positionHelper;
        positionHelper.setPositionChangeListener(size -> onContentSizeChanged(size));
    }

    /**
     * Returns 1 when the target is at or after the first attached child's position, else -1,
     * including when nothing is attached; e.g. first child 4 and target 2 gives -1.
     */
    private int computeDirection(int position)
    {
        int col = getChildCount();

        if (col == 0)
        {
            return -1;
        }

        int firstChildPos = getFirstChildPosition();
        return (position >= firstChildPos) ? 1 : -1;
    }

    /**
     * Measures each item from start to the end of the adapter to exactly the helper's size and
     * lays it out at the helper's rect plus padding. Positions past the helper's list get an empty
     * Rect and so measure 0 by 0.
     */
    private void fillFrom(RecyclerView.Recycler recycler, int start)
    {
        Log.d("Win8LayoutManager", "fill start..." + start + " rect size:" + childRects.size());
        int count = getItemCount();
        for (int i = start; i < count; i++)
        {
            View v = recycler.getViewForPosition(i);
            calculateItemDecorationsForChild(v, decorInsets);
            int w = getItemWidth(i);
            int h = getItemHeight(i);
            measureChildExactly(v, w, h);

            // Views are attached only on a fill from 0; for a later start the rect is only
            // recorded, and layoutVisibleChildren attaches what is visible.
            if (start == 0)
            {
                addView(v);
            }

            Rect r = positionHelper.getItemRect(i);
            int left = getPaddingLeft() + r.left;
            int top = getPaddingTop() + r.top;

            // when filling from the start, shift by the current vertical offset
            if (start == 0)
            {
                // doLayout resets offsetY to 0 just before its fill from 0, so there the stored
                // rects are plain content coordinates plus padding.
                top += this.offsetY;
            }

            int right = left + r.width();
            int bottom = top + r.height();
            Rect child = new Rect(left, top, right, bottom);
            layoutDecoratedWithMargins(v, left, top, right, bottom);

            Rect rect = childRects.get(i);
            if (rect == null)
            {
                rect = new Rect();
            }
            rect.set(child);
            childRects.put(i, rect);
        }
    }

    /**
     * Walks attached children from index start towards end, either direction, checking the
     * vertical axis only. Without completelyVisible it returns the first child overlapping the
     * visible band; with it, the first child fully inside, else the first partly visible one if
     * acceptPartiallyVisible. Returns null when nothing overlaps.
     */
    private View findOneVisibleChild(int start, int end, boolean completelyVisible,
                                     boolean acceptPartiallyVisible)
    {
        // The band runs from the top padding, or 0 when children may draw into it, down to the
        // height minus the bottom padding.
        int paged = getClipToPadding() ? getPaddingTop() : 0;
        int start2 = getHeight() - getPaddingBottom();
        final int next = end > start ? 1 : -1;
        View partiallyVisible = null;
        for (int i = start; i != end; i += next)
        {
            final View child = getChildAt(i);
            final int childStart = getChildTopWithMargin(child);
            final int childEnd = getChildBottomWithMargin(child);
            if (childStart < start2 && childEnd > paged)
            {
                if (completelyVisible)
                {
                    if (childStart >= paged && childEnd <= start2)
                    {
                        return child;
                    }
                    else if (acceptPartiallyVisible && partiallyVisible == null)
                    {
                        partiallyVisible = child;
                    }
                }
                else
                {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

    private int getChildBottomWithMargin(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedBottom(view) + params.bottomMargin;
    }

    private int getChildTopWithMargin(View view)
    {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedTop(view) - params.topMargin;
    }

    private int getFirstChildPosition()
    {
        final int childCount = getChildCount();
        return childCount == 0 ? 0 : getPosition(getChildAt(0));
    }

    /**
     * Before measuring, the width is 0, so the minimum width stands in to keep viewport and clamp
     * maths off a non-positive size.
     */
    private int getContentWidth()
    {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        if (w <= 0)
        {
            return getMinimumWidth();
        }
        return w;
    }

    private int getItemHeight(int i)
    {
        return positionHelper.getItemHeight(i);
    }

    private int getItemWidth(int i)
    {
        return positionHelper.getItemWidth(i);
    }


    private int getContentHeight()
    {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (h <= 0)
        {
            return getMinimumHeight();
        }
        return h;
    }

    private void onContentSizeChanged(int size)
    {
        this.contentSize = size;
        lastLayoutOffset = -1;
    }

    /**
     * Early exits run in order: no items scraps everything; a pre-layout with nothing attached, or
     * a helper not yet ready, does nothing; an unchanged offset without a structure change keeps
     * the current children.
     */
    private void doLayout(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int count = getItemCount();
        if (count == 0)
        {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        if (getChildCount() == 0 && state.isPreLayout())
        {
            return;
        }

        if (!positionHelper.isReady())
        {
            return;
        }

        if (lastLayoutOffset == (orientation == 0 ? offsetX : offsetY) && !state.didStructureChange())
        {
            Log.d("Win8LayoutManager", "layout not changed");
            return;
        }

        if (contentSize == 0)
        {
            this.contentSize = positionHelper.getContentHeight();
        }

        detachAndScrapAttachedViews(recycler);

        // we need to layout from the offset if the offset position is not 0
        if ((this.offsetX > 0 || this.offsetY > 0) && !forceLayout)
        {
            // compute the rects not known yet, then lay out the visible children
            int startPosition = childRects.size();
            // Only positions from childRects' size onwards get new rects; e.g. 20 cached and 26
            // items computes positions 20 to 25.
            if (startPosition < count)
            {
                fillFrom(recycler, startPosition);
            }
            layoutVisibleChildren(recycler, state);
            lastLayoutOffset = orientation == 0 ? offsetX : offsetY;
        }
        else
        {
            // Not scrolled, or forced: scroll returns to the top and every item, not only visible
            // ones, is attached from position 0; the force flag is consumed.
            offsetY = 0;
            offsetX = 0;

            //fill all from 0 position
            fillFrom(recycler, 0);
            lastLayoutOffset = 0;
            forceLayout = false;
        }
    }

    /**
     * Attaches and places only items whose cached rect intersects the viewport, given in content
     * coordinates and widened by the margin on both ends of the scroll axis. Positions without a
     * cached rect are skipped. Does nothing during pre-layout.
     */
    private void layoutVisibleChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (state.isPreLayout())
        {
            return;
        }
        //start scrolling layout
        int top;
        int bottom;
        int left;
        int right;

        Rect viewRect;
        if (orientation == 0)
        {
            viewRect = new Rect(offsetX - getHorizontalMargin(), 0, offsetX + getContentWidth() + getHorizontalMargin(), getContentHeight());
        }
        else
        {
            // E.g. offsetY 1000, content height 1080, margin 360: the window spans y 640 to 2440,
            // so items up to 360 pixels off either edge are attached early.
            viewRect = new Rect(0, offsetY - getVerticalMargin(), getContentWidth(), offsetY + getContentHeight() + getVerticalMargin());
        }

        int count = getItemCount();
        int rectCount = childRects.size();
        int index = 0;
        for (int i = 0; i < count && i < rectCount; i++)
        {
            if (Rect.intersects(viewRect, childRects.get(i)))
            {
                View v = recycler.getViewForPosition(i);
                int w = getItemWidth(i);
                int h = getItemHeight(i);
                measureChildExactly(v, w, h);
                addView(v);
                index++;

                Rect childRect = childRects.get(i);
                if (orientation == 0)
                {
                    top = childRect.top;
                    bottom = childRect.bottom;
                    left = childRect.left - offsetX;
                    right = childRect.right - offsetX;
                }
                else
                {
                    top = childRect.top - offsetY;
                    bottom = childRect.bottom - offsetY;
                    left = childRect.left;
                    right = childRect.right;
                }
                layoutDecorated(v, left, top, right, bottom);
            }
        }

        Log.d("Win8LayoutManager", "add count:" + index + " item count:" + count + " rect size:" + rectCount);

    }

    /**
     * Clamps dy so offsetY stays between 0 and the content size minus the visible height, or 0
     * when the content is shorter, then rebuilds the attached children. Returns 0 in horizontal
     * mode or with nothing attached.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (dy == 0 || getChildCount() == 0 || orientation == 0)
        {
            return 0;
        }
        int scrollY = offsetY;
        int maxScrollY = contentSize - getContentHeight();

        //check scrollY
        if (scrollY + dy < 0)
        {
            // Scrolling past the top consumes only what is left; e.g. offsetY 50 and dy -80 gives
            // dy -50.
            if (Math.abs(dy) > offsetY)
            {
                dy = -offsetY;
            }
            else
            {
                dy = dy - offsetY;
            }
        }
        else if (scrollY + dy > Math.max(0, maxScrollY))
        {
            // E.g. content 3000, visible height 1000, offsetY 1900, dy 300: the limit is 2000, so
            // dy becomes 100.
            dy = Math.max(0, maxScrollY) - scrollY;
        }
        offsetY += dy;
        offsetChildrenVertical(-dy);
        // Every child is detached and the visible set rebuilt from the cached rects at the new
        // offset, dropping items that leave the widened window and adding ones that enter.
        detachAndScrapAttachedViews(recycler);
        layoutVisibleChildren(recycler, state);
        // Returning less than requested tells RecyclerView an edge was reached.
        return dy;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns {dx, dy}, the scroll that moves the child towards the middle: the child's position
     * minus the gap between the parent's and child's half-sizes. A negative rect.top is added to
     * the child's top, a non-negative one ignored; the child's own scroll is subtracted.
     */
    public int[] getCenterOffset(View child, Rect rect)
    {
        int[] offsets = new int[2];
        int dy = rect.top >= 0 ? 0 : rect.top;

        int height = getHeight();
        int width = getWidth();
        int left = child.getLeft() + rect.left - child.getScrollX();
        int top = child.getTop() + dy - child.getScrollY();
        int viewWidth = child.getWidth();
        // E.g. width 1920, child width 280, left 100: 960 minus 140 is 820, so dx is -720.
        int dx = left - Math.abs(width / 2 - viewWidth / 2);

        int viewHeight = child.getHeight();
        dy = top - Math.abs(height / 2 - viewHeight / 2);
        // Small vertical moves are dropped: height 1080, child 325, top 450 gives 450 minus 378,
        // dy 72, under 100, so dy becomes 0. top > dy holds exactly when the half-size gap is
        // non-zero.
        if (snapThreshold > Math.abs(dy) && top > dy)
        {
            dy = 0;
        }
        offsets[0] = dx;
        offsets[1] = dy;
        return offsets;
    }

    /**
     * Both finders return the adapter position of the first attached child overlapping the
     * vertical band, scanning forward here and backward below, or -1.
     */
    int findFirstVisibleItemPosition()
    {
        final View child = findOneVisibleChild(0, getChildCount(), false, true);
        return child == null ? -1 : getPosition(child);
    }

    int findLastVisibleItemPosition()
    {
        final View child = findOneVisibleChild(getChildCount() - 1, -1, false, true);
        return child == null ? -1 : getPosition(child);
    }

    /**
     * Pixels attached beyond each end of the visible width in horizontal mode; getVerticalMargin
     * does the same vertically. Subclasses may override.
     */
    protected int getHorizontalMargin()
    {
        return 180;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (this.layoutPaused)
        {
            return;
        }

        if (savedRecycler == null)
        {
            savedRecycler = recycler;
        }

        doLayout(recycler, state);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount)
    {
        // Marking the offset stale stops doLayout from skipping the next pass when the offset is
        // unchanged; onItemsMoved does the same.
        lastLayoutOffset = -1;
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount)
    {
        lastLayoutOffset = -1;
    }

    @Override
    public PointF computeScrollVectorForPosition(int position)
    {
        int direction = computeDirection(position);
        PointF outVector = new PointF();
        if (direction == 0)
        {
            return null;
        }
        if (orientation == 0)
        {
            outVector.x = direction;
            outVector.y = 0;
        }
        else
        {
            outVector.x = 0;
            outVector.y = direction;
        }
        return outVector;
    }

    protected int getVerticalMargin()
    {
        return 360;
    }

    /**
     * Estimates the scroll as (first attached position + 1) times that child's height minus its
     * decorated bottom, using one height for every earlier item. Returns 0 when the child is
     * missing or position 0 sits at the top padding; e.g. position 3, height 325, bottom 100 gives
     * 1200.
     */
    public int getVerticalScrollOffset(RecyclerView recyclerView)
    {
        int firstVisibleChild = getFirstChildPosition();
        final View child = findViewByPosition(firstVisibleChild);
        if (child == null)
        {
            return 0;
        }
        final int childTop = child.getTop();
        if (firstVisibleChild == 0 && childTop == recyclerView.getPaddingTop())
        {
            // still at the very top
            return 0;
        }

        final int childHeight = child.getHeight();
        final int childMargin = getDecoratedBottom(child);
        firstVisibleChild++;
        return firstVisibleChild * childHeight - childMargin;
    }

    /**
     * Measures to exactly the given size minus margins, never below 0; e.g. 280 wide with 10-pixel
     * side margins measures 260.
     */
    public void measureChildExactly(View child, int parentWidth, int parentHeight)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        int childWidthSpec = Math.max(0, parentWidth - params.leftMargin - params.rightMargin);
        int childHeightSpec = Math.max(0, parentHeight - params.topMargin - params.bottomMargin);
        int spec = View.MeasureSpec.makeMeasureSpec(childWidthSpec, View.MeasureSpec.EXACTLY);
        int spec2 = View.MeasureSpec.makeMeasureSpec(childHeightSpec, View.MeasureSpec.EXACTLY);
        child.measure(spec, spec2);
    }

    public void setLayoutPaused(boolean layoutPaused)
    {
        this.layoutPaused = layoutPaused;
    }

    /**
     * The next pass then runs and takes doLayout's full path from position 0 with offsets reset.
     */
    public void setForceLayout(boolean forceLayout)
    {
        this.forceLayout = forceLayout;
        lastLayoutOffset = -1;
    }

    public void setCenterEnabled(boolean centerEnabled)
    {
        this.centerEnabled = centerEnabled;
    }

    @Override
    public boolean canScrollHorizontally()
    {
        return orientation == 0;
    }

    @Override
    public boolean canScrollVertically()
    {
        return orientation == 1;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                                                 Rect rect, boolean immediate, boolean focusedChildVisible)
    {
        // Centering applies only when enabled and content is at least 1.5 view heights, e.g. 1620
        // for a 1080-pixel view.
        if (centerEnabled && contentSize >= getHeight() * 1.5F)
        {
            int[] offsets = getCenterOffset(child, rect);
            int dx = offsets[0], dy = offsets[1];
            // When the child is reported visible or no offset remains, returns false without
            // scrolling and without the default handling.
            if (!focusedChildVisible && (dx != 0 || dy != 0))
            {
                if (immediate)
                {
                    parent.scrollBy(dx, dy);
                }
                else
                {
                    parent.smoothScrollBy(dx, dy, new DecelerateInterpolator());
                }
                return true;
            }
            return false;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    /**
     * Horizontal counterpart of scrollVerticallyBy, clamping dx against 0 and the content size
     * minus the visible width; it has no orientation check.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        if (dx == 0 || getChildCount() == 0)
        {
            return 0;
        }
        int scrollX = offsetX;
        int maxScrollX = contentSize - getContentWidth();

        //check scrollX
        if (scrollX + dx < 0)
        {
            if (Math.abs(dx) > offsetX)
            {
                dx = -offsetX;
            }
            else
            {
                dx = dx - offsetX;
            }
        }
        else if (scrollX + dx > maxScrollX)
        {
            // E.g. content 3000, visible width 1800, offsetX 1100, dx 200: the limit is 1200, so
            // dx becomes 100.
            dx = maxScrollX - scrollX;
        }
        offsetX += dx;
        offsetChildrenHorizontal(dx);
        detachAndScrapAttachedViews(recycler);
        layoutVisibleChildren(recycler, state);
        return dx;
    }
}
