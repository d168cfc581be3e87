/*
 * Computes a rectangle in content coordinates for every item of a list of models, stacking
 * sections downward from a running bottom edge. layoutItems resets the state and passes each
 * MetroListData to layoutData, which by view type adds a full-width row, spacer, title row, a cell
 * grid driven by layout JSON, a four-column grid or one row of up to four. Rects are appended in
 * order, and the layout manager reads them by position once isReady is true; four-column grid
 * sections also report the new bottom through the listener.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Win8PositionHelper
{
    private Context context;
    /**
     * Rects in layout order, read by adapter position through getItemRect.
     */
    private LinkedList<Rect> itemRects = new LinkedList<>();
    /**
     * Running bottom edge; each section starts here and moves it down.
     */
    private int contentBottom = 0;
    /**
     * Top of the first four-column grid section, captured while 0 and cleared by layoutItems.
     */
    private int metroTop = 0;
    /**
     * Cells of the current JSON grid, non-zero once covered by a placed cell; rebuilt per section
     * by initGrid.
     */
    private int[][] occupiedGrid;
    private int rowCount;
    private int columnCount;
    /**
     * Grid cell where the next JSON cell goes; findFreeSlot moves it.
     */
    private int cursorRow = 0;
    private int cursorColumn = 0;
    /**
     * Set by the first layoutItems call and never cleared.
     */
    private boolean dataReady = false;
    private RecyclerView recyclerView;
    private OnPositionChangeListener positionListener;

    public Win8PositionHelper(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        context = recyclerView.getContext();
    }

    /**
     * Appends a row at contentBottom as wide as the RecyclerView's current width minus horizontal
     * padding, so it depends on the view having been measured.
     */
    private void addFullWidthRow()
    {
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 180);
        rect.left = 0;
        rect.right = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        rect.top = contentBottom;
        rect.bottom = rect.top + itemHeight;
        itemRects.add(rect);

        contentBottom = rect.bottom;
    }

    /**
     * Like addFullWidthRow, but spans the RecyclerView's whole width, padding included.
     */
    private void addSpacerRow()
    {
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 180);
        rect.left = 0;
        rect.right = recyclerView.getWidth();
        rect.top = contentBottom;
        rect.bottom = rect.top + itemHeight;
        contentBottom = rect.bottom;
        itemRects.add(rect);
    }

    /**
     * Places items from the section's offset onward in a four-column grid anchored at metroTop,
     * then sets contentBottom to the lowest bottom reached, with no gap added, and reports it to
     * the listener.
     */
    private void layoutGridItems(MetroListData data)
    {
        if (metroTop == 0)
        {
            metroTop = contentBottom;
        }
        // Shadows the field and starts from 0, so only this section's bottoms count.
        int contentBottom = 0;
        List<GetContentListData.Content> data1 = data.getListData().getContentList();
        int itemSize = data1.size();
        int itemSpace = LayoutUtils.getAdapterHeight(context, 20);
        int itemWidth = LayoutUtils.getAdapterWidth(context, 280);
        int itemHeight = LayoutUtils.getAdapterHeight(context, 325);
        for (int i = data.getOffset(); i < itemSize; i++)
        {
            Rect rect = new Rect();
            // Row is i / 4 and column i % 4, so an offset keeps items in their slots; e.g. i 5, if
            // LayoutUtils gives width 280, height 325 and space 20, lands at left 300, top
            // metroTop plus 345.
            rect.top = metroTop + i / 4 * (itemHeight + itemSpace);
            rect.left = i % 4 * (itemWidth + itemSpace);
            rect.right = rect.left + itemWidth;
            rect.bottom = rect.top + itemHeight;
            itemRects.add(rect);
            if (rect.bottom > contentBottom)
            {
                contentBottom = rect.bottom;
            }
        }

        this.contentBottom = contentBottom;

        if (positionListener != null)
        {
            positionListener.onPositionChanged(contentBottom);
        }
    }

    /**
     * Places each kept cell of the layout JSON on a rows-by-columns grid at the cursor, one rect
     * per cell, then replaces the section's content list with matching content in cell order and
     * sets contentBottom below the lowest cell plus a gap.
     */
    private void layoutCells(MetroListData data)
    {
        List<GetContentListData.Content> datas = data.getListData().getContentList();
        JSONObject layoutData = data.getListData().getLayoutJson();
        initGrid(layoutData);

        int hgap = 0;
        int vgap = 0;
        // Gaps are read only from version 2 on; older layouts place cells edge to edge.
        int version = layoutData.optInt("version", 1);
        if (version >= 2)
        {
            hgap = LayoutUtils.getAdapterHeight(context, layoutData.optInt("hgap"));
            vgap = LayoutUtils.getAdapterWidth(context, layoutData.optInt("vgap"));
        }

        JSONArray cells = layoutData.optJSONArray("cells");
        String option = layoutData.optString("option");
        if (TextUtils.isEmpty(option))
        {
            option = "fixedboth";
        }

        Set<String> existingIds = new HashSet<>();
        JSONArray cellArray = new JSONArray();
        for (int i = 0; cells != null && i < cells.length(); i++)
        {
            JSONObject cell = cells.optJSONObject(i);
            String id = cell.optString("id");
            // Keeps cells without an id, and the first cell per id unless it is a placeholder; a
            // placeholder's id is still recorded, so later cells with that id are dropped.
            if (TextUtils.isEmpty(id) || (existingIds.add(id) && !"placeholder".equals(cell.optString("style"))))
            {
                cellArray.put(cell);
            }
        }

        List<GetContentListData.Content> newData = new ArrayList<>();

        int top = contentBottom;
        int parentWidth = LayoutUtils.getAdapterWidth(context, 1180);
        // E.g. width 1180, 4 columns, gap 20: (1180 − 60) / 4 = 280 per column.
        int cellWidth = (parentWidth - (columnCount - 1) * hgap) / columnCount;
        int cellHeight;
        int cellRowSpan;
        int cellColSpan;
        int maxBottom = 0;
        GetContentListData.Content realData;
        Rect rect;
        for (int i = 0; i < cellArray.length(); i++)
        {
            JSONObject cell = cellArray.optJSONObject(i);
            cellRowSpan = cell.optInt("rowspan");
            cellColSpan = cell.optInt("colspan");
            if (!hasRoom(cellRowSpan, cellColSpan))
            {
                Log.w("Win8PositionHelper", "no room for:" + cell);
                // Rects already added stay, but the content list is not replaced and contentBottom
                // does not move.
                return;
            }
            cellHeight = cell.optInt("height");

            int extraPadding = cursorRow == 0 ? 0 : vgap;
            // A cell spans its columns plus the gaps between them, e.g. colspan 2 gives 2 × 280 +
            // 20 = 580; its height comes from the cell's height value, not its rowspan.
            int width = cellWidth * cellColSpan + (cellColSpan - 1) * hgap;
            int height = LayoutUtils.getAdapterHeight(context, cellHeight);

            rect = new Rect();
            rect.left = cursorColumn * (cellWidth + hgap);
            rect.right = rect.left + width;
            rect.top = top + extraPadding;
            rect.bottom = rect.top + height;
            itemRects.add(rect);
            if (rect.bottom > maxBottom)
            {
                maxBottom = rect.bottom;
            }

            for (int j = cursorRow; j < cursorRow + cellRowSpan; j++)
            {
                for (int k = cursorColumn; k < cursorColumn + cellColSpan; k++)
                {
                    occupiedGrid[j][k] = 1;
                }
            }
            int previousRow = cursorRow;
            findFreeSlot(option, cellRowSpan, cellColSpan);
            // a new row starts below the cell just placed
            if (previousRow != cursorRow)
            {
                top = rect.bottom;
            }
            realData = findContent(cell, datas);
            realData.setCellConfig(cell);
            newData.add(realData);
        }

        // Replaced in place, so the list's order and length now follow the kept cells and match
        // the rects just added.
        datas.clear();
        datas.addAll(newData);

        contentBottom = maxBottom;

        contentBottom += LayoutUtils.getAdapterHeight(recyclerView.getContext(), 20);
    }

    /**
     * Lays out up to four items side by side at contentBottom; items past the fourth get no rect.
     * contentBottom then drops by one height plus the gap.
     */
    private void layoutTopRow(MetroListData data)
    {
        List<GetContentListData.Content> datas = data.getListData().getContentList();
        int hgap = LayoutUtils.getAdapterHeight(context, 20);

        int width = LayoutUtils.getAdapterWidth(context, 280);
        int height = LayoutUtils.getAdapterHeight(context, 325);
        int rowSpan = 1;
        Rect rect;
        int length = Math.min(datas.size(), 4);
        for (int i = 0; i < length; i++)
        {
            rect = new Rect();
            int col = i % 4;
            rect.top = contentBottom;
            rect.left = col * (width + hgap);
            rect.right = rect.left + width;
            rect.bottom = rect.top + height;
            itemRects.add(rect);
        }

        contentBottom += rowSpan * (height + hgap);
    }

    /**
     * Appends a fixed-size title row at contentBottom and moves contentBottom to its bottom.
     */
    private void addTitleRow()
    {
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 50);
        rect.left = 0;
        rect.right = LayoutUtils.getAdapterWidth(recyclerView.getContext(), 1050);
        rect.top = contentBottom;
        rect.bottom = rect.top + itemHeight;
        itemRects.add(rect);

        contentBottom = rect.bottom;
    }

    /**
     * Returns the first content whose id equals the cell's non-empty id, or, for a cell of type
     * "more", the first content of type MORE; && binds before ||, so either test alone matches.
     */
    private GetContentListData.Content findContent(JSONObject cell,
                                                   List<GetContentListData.Content> datas)
    {
        GetContentListData.Content realData = null;
        String id = cell.optString("id");
        String type = cell.optString("type");
        for (GetContentListData.Content data : datas)
        {
            if (!TextUtils.isEmpty(id) && id.equals(data.getContentId())
                    || type.equals("more") && ContentBase.ContentType.MORE == data.getContentType())
            {
                realData = data;
                break;
            }
        }


        // Without a match a new EMPTY content carries the cell's image URL, so every kept cell
        // yields one item.
        if (realData == null)
        {
            realData = new GetContentListData.Content();
            realData.setImageUrl(cell.optString("imgurl"));
            realData.setContentType(ContentBase.ContentType.EMPTY);
        }
        return realData;
    }

    /**
     * True when the rowSpan by colSpan block at the cursor lies inside the grid and is wholly
     * free; negative spans fail, a zero span passes.
     */
    private boolean hasRoom(int rowSpan, int colSpan)
    {
        if (rowSpan < 0 || colSpan < 0)
        {
            return false;
        }
        for (int r = cursorRow; r < cursorRow + rowSpan; r++)
        {
            if (r >= rowCount)
            {
                return false;
            }
            for (int c = cursorColumn; c < cursorColumn + colSpan; c++)
            {
                if (c >= columnCount)
                {
                    return false;
                }
                if (occupiedGrid[r][c] != 0)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Defaults to 100 rows and 4 columns when a value is missing or not positive, and puts the
     * cursor at the top-left cell.
     */
    private void initGrid(JSONObject config)
    {
        rowCount = config.optInt("rows");
        columnCount = config.optInt("cols");
        cursorRow = 0;
        cursorColumn = 0;
        if (rowCount <= 0)
        {
            rowCount = 100;
        }
        if (columnCount <= 0)
        {
            columnCount = 4;
        }
        occupiedGrid = new int[rowCount][columnCount];

        for (int i = 0; i < rowCount; i++)
        {
            for (int j = 0; j < columnCount; j++)
            {
                occupiedGrid[i][j] = 0;
            }
        }

    }

    /**
     * Moves the cursor to the next free cell after the one just placed and returns whether one was
     * found.
     */
    private boolean findFreeSlot(String option, int rowSpan, int colSpan)
    {
        boolean hasSlot = false;
        if (option.equals("fixedboth") || option.equals("fixedcol"))
        {
            // "fixedboth" and "fixedcol" scan row by row: the current row right of the placed
            // cell, then later rows from column 0; e.g. a colspan-2 cell at (0, 0) tries (0, 2)
            // first. Other options scan column by column, starting below the cell.
            for (int r = cursorRow, c = cursorColumn + colSpan; r < rowCount; r++)
            {
                if (r > cursorRow)
                {
                    c = 0;
                }
                for (; c < columnCount; c++)
                {
                    if (occupiedGrid[r][c] == 0)
                    {
                        cursorRow = r;
                        cursorColumn = c;
                        hasSlot = true;
                        break;
                    }
                }
                if (hasSlot)
                {
                    break;
                }
            }
        }
        else
        {
            for (int c = cursorColumn, r = cursorRow + rowSpan; c < columnCount; c++)
            {
                if (c > cursorColumn)
                {
                    r = 0;
                }
                for (; r < rowCount; r++)
                {
                    if (occupiedGrid[r][c] == 0)
                    {
                        cursorRow = r;
                        cursorColumn = c;
                        hasSlot = true;
                        break;
                    }
                }
                if (hasSlot)
                {
                    break;
                }
            }
        }
        if (!hasSlot)
        {
            // A cursor outside the grid makes the next hasRoom fail, ending the section.
            cursorRow = rowCount + 1;
            cursorColumn = columnCount + 1;
        }
        return hasSlot;
    }

    /**
     * Appends one section's rects by view type, with a title row first for some types when hasMore
     * is true; other view types add no rect.
     */
    public void layoutData(MetroListData d)
    {
        int viewType = d.getViewType();
        switch (viewType)
        {
            case 1001:
                addFullWidthRow();
                break;
            case 1002:
                if (d.hasMore())
                {
                    addTitleRow();
                }
                layoutCells(d);
                break;
            case 1003:
                // The title is added when not yet selected or laying out from offset 0, and the
                // section is then marked selected.
                if (d.hasMore() && (!d.isSelected() || d.getOffset() == 0))
                {
                    addTitleRow();
                    d.setSelected(true);
                }
                layoutGridItems(d);
                break;
            case 1005:
                addTitleRow();
                break;
            case 1006:
                if (d.hasMore())
                {
                    addTitleRow();
                }
                layoutTopRow(d);
                break;
            case 1000:
                addSpacerRow();
                break;
        }
    }

    public int getItemHeight(int position)
    {
        return getItemRect(position).height();
    }

    public int getItemWidth(int position)
    {
        return getItemRect(position).width();
    }

    /**
     * Returns the stored Rect itself, or an empty Rect past the list, giving 0 width and height.
     * LinkedList.get walks the list, so lookups cost more at higher positions.
     */
    public Rect getItemRect(int position)
    {
        if (position < itemRects.size())
        {
            return itemRects.get(position);
        }

        return new Rect();
    }

    public int getContentHeight()
    {
        return contentBottom;
    }

    public boolean isReady()
    {
        return dataReady;
    }

    /**
     * Rebuilds every rect from scratch: clears the list and running edges, lays out each
     * MetroListData in order with its offset reset to 0, skips other models, then marks the helper
     * ready.
     */
    public void layoutItems(List<IModel> models)
    {
        contentBottom = 0;
        metroTop = 0;
        itemRects.clear();

        for (int i = 0; i < models.size(); i++)
        {
            IModel model = models.get(i);
            if (model instanceof MetroListData)
            {
                MetroListData metroListData = (MetroListData) model;
                metroListData.setOffset(0);
                layoutData(metroListData);
            }
        }

        dataReady = true;
    }

    public void setPositionChangeListener(OnPositionChangeListener positionChangeListener)
    {
        this.positionListener = positionChangeListener;
    }

    /**
     * Receives the new content bottom after a four-column grid section is laid out.
     */
    interface OnPositionChangeListener
    {
        void onPositionChanged(int size);
    }
}
