/*
 * Lays children out on a fixed grid of equal cells. The cell size is the measured size, less
 * padding and gaps, divided by the cell count. Each child is measured to exactly the span of its
 * cells, and onLayout places it by its cell coordinates. Children must carry this class's
 * LayoutParams, and addViewToCellLayout checks those against the grid bounds.
 */
package net.wellenia.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal cells (a count across and down, with gaps between them); each child is placed on
 * the cells its LayoutParams name.
 */
public class PagedViewCellLayout extends ViewGroup {
    /**
     * Counts must stay at least 1, because getCellWidth and getCellHeight divide by them.
     */
    private int cellCountX = 1;
    private int cellCountY = 1;
    private int widthGap;
    private int heightGap;

    public PagedViewCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellCount(int xCount, int yCount) {
        cellCountX = xCount;
        cellCountY = yCount;
        requestLayout();
    }

    public void setGap(int widthGap, int heightGap) {
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        requestLayout();
    }

    /**
     * Adds the child at index (-1: last) with the id childId, on the cells of params.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params) {
        // A child whose cells fall outside the grid is refused with false and not added. In a 4 x
        // 2 grid, a child at cellX 3 with cellHSpan 2 ends at 5, which is more than 4.
        if (params.cellX < 0 || params.cellY < 0 || params.cellX + params.cellHSpan > cellCountX
                || params.cellY + params.cellVSpan > cellCountY) {
            return false;
        }
        child.setId(childId);
        addView(child, index, params);
        return true;
    }

    private int getCellWidth() {
        // For 1000 measured px, padding 20 on each side, 4 cells and a gap of 10: 1000 - 40 - 30 =
        // 930, so cells are 232 px and the 2 px remainder stays empty on the right.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (cellCountX - 1) * widthGap;
        return width / cellCountX;
    }

    private int getCellHeight() {
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - (cellCountY - 1) * heightGap;
        return height / cellCountY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact spec the grid takes that size; otherwise it takes its suggested minimum,
        // capped by any AT_MOST limit, so children never enlarge it. The cell sizes below read
        // this measured size, so they must come after this call.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child must carry this class's LayoutParams, since both onMeasure and onLayout
            // cast to it.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // A span covers its cells plus the gaps between them: two 232 px cells with a 10 px
            // gap give 474 px.
            int width = params.cellHSpan * cellWidth + (params.cellHSpan - 1) * widthGap;
            int height = params.cellVSpan * cellHeight + (params.cellVSpan - 1) * heightGap;
            // Clamped at 0, because a grid too small for its padding and gaps yields negative
            // sizes.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Each step to the right is one cell plus one gap, so cellX 2 with 232 px cells and 10
            // px gaps starts 484 px after the left padding.
            int left = getPaddingLeft() + params.cellX * (cellWidth + widthGap);
            int top = getPaddingTop() + params.cellY * (cellHeight + heightGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // The MATCH_PARENT sizes are not read by this layout, which sizes children from their
            // spans alone.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
