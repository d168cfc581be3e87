/*
 * Packs cells in JSON order with a first-fit search over a grid of occupied flags, then positions
 * each view by margins inside the RelativeLayout. The grid state lives only for one buildLayout
 * call. hGap and vGap are the only state kept between calls, so they must be set before building.
 * Placement works in whole grid units, while pixel offsets come from the size the provider gave
 * each child.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out tiles on a grid described by a layout JSON: "cols" and "rows" give the grid (4 columns
 * and unbounded rows by default), and each entry of "cells" takes "rowspan" x "colspan" grid cells
 * at the first free place, row by row. The provider builds the view of each cell with its size;
 * the grid unit is derived from that size and the gaps.
 */
public class DynamicWin8View extends RelativeLayout {
    private static final int DEFAULT_COLUMNS = 4;

    public interface Win8ChildViewProvider {
        View createChildView(int row, int col, int section, JSONObject cell);
    }

    /**
     * A tile whose image can be mirrored below the grid once ready.
     */
    public interface IMirrorSourceView {
        View getMirrorSourceView();

        boolean isMirrorSourceReady();
    }

    private int hGap;
    private int vGap;

    public DynamicWin8View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHGap(int hGap) {
        this.hGap = hGap;
    }

    public void setVGap(int vGap) {
        this.vGap = vGap;
    }

    /**
     * Replaces the children with one view per cell; section is the index of the cell. A cell
     * that does not fit in the grid and the cells after it are left out.
     */
    public void buildLayout(JSONObject layout, Win8ChildViewProvider provider) {
        removeAllViews();
        // A null layout, or one with no cells array, leaves the view empty because the children
        // were already removed.
        JSONArray cells = layout == null ? null : layout.optJSONArray("cells");
        if (cells == null) {
            return;
        }
        int cols = layout.optInt("cols", DEFAULT_COLUMNS);
        if (cols <= 0) {
            cols = DEFAULT_COLUMNS;
        }
        // With no rows limit the search never fails on height: colspan is capped at cols, so a new
        // row always has room.
        int rows = layout.optInt("rows", Integer.MAX_VALUE);
        // Rows are added to the occupied grid as cells reach them.
        List<boolean[]> occupied = new ArrayList<boolean[]>();
        for (int section = 0; section < cells.length(); section++) {
            JSONObject cell = cells.optJSONObject(section);
            if (cell == null) {
                continue;
            }
            // Spans below 1 become 1, and a colspan wider than the grid is cut down to cols; for
            // example, colspan 6 on 4 columns takes all 4.
            int rowSpan = Math.max(1, cell.optInt("rowspan", 1));
            int colSpan = Math.min(cols, Math.max(1, cell.optInt("colspan", 1)));
            int row = 0;
            int col = 0;
            // The labeled break leaves both loops with row and col at the first free spot. The
            // search scans columns left to right within a row, then moves down row by row.
            search:
            for (row = 0; row + rowSpan <= rows; row++) {
                for (col = 0; col + colSpan <= cols; col++) {
                    if (isFree(occupied, cols, row, col, rowSpan, colSpan)) {
                        break search;
                    }
                }
            }
            // This holds only when the outer loop ended without a break, so the test tells a
            // failed search from a found spot.
            if (row + rowSpan > rows) {
                return;
            }
            for (int r = row; r < row + rowSpan; r++) {
                // Rows are created only as deep as this cell reaches.
                while (occupied.size() <= r) {
                    occupied.add(new boolean[cols]);
                }
                for (int c = col; c < col + colSpan; c++) {
                    occupied.get(r)[c] = true;
                }
            }
            // The cells are claimed before the provider is called, so a null view still leaves a
            // hole in the grid.
            View child = provider.createChildView(row, col, section, cell);
            if (child != null) {
                addCell(child, row, col, rowSpan, colSpan);
            }
        }
    }

    private static boolean isFree(List<boolean[]> occupied, int cols, int row, int col, int rowSpan,
            int colSpan) {
        // Rows not created yet count as free, which lets a cell reach below the rows claimed so
        // far.
        for (int r = row; r < row + rowSpan && r < occupied.size(); r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (occupied.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void addCell(View child, int row, int col, int rowSpan, int colSpan) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        LayoutParams layoutParams = params == null ? new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT) : new LayoutParams(params);
        // The unit is the child's size less the inner gaps, split across the span. Example: width
        // 410, colspan 2 and hGap 10 give (410 - 10) / 2 = 200, so column 3 starts at 3 * 210 =
        // 630. WRAP_CONTENT and MATCH_PARENT are negative, which gives 0, so the margins become
        // gaps alone.
        int unitWidth = Math.max(0, (layoutParams.width - (colSpan - 1) * hGap) / colSpan);
        int unitHeight = Math.max(0, (layoutParams.height - (rowSpan - 1) * vGap) / rowSpan);
        // Margins are the only positioning used; with no RelativeLayout rules, every child is
        // measured from the top-left corner.
        layoutParams.leftMargin = col * (unitWidth + hGap);
        layoutParams.topMargin = row * (unitHeight + vGap);
        addView(child, layoutParams);
    }
}
