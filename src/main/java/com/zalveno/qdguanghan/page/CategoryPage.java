/*
 * A GridPage that reports grid position changes and edge moves to a single listener set by the
 * pager. The constructor turns off the recycler view's focus move on the last row and forwards its
 * edge events. requestFocusAt works the other way, placing focus on the matching column when the
 * pager enters from above or below. Selecting the page refreshes its data; start, stop and setData
 * do nothing.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;

import org.json.JSONObject;

/**
 * A category grid as a pager page (the main screen's category menus, and the pages of
 * CategoryActivityV2). Moving past the grid's first or last row is reported as an edge move with
 * the column, so the pager can turn to the page above or below.
 */
public class CategoryPage extends GridPage implements IPage {
    public interface OnChangeInfoListener {
        void onInfoChanged(CategoryPage page, int index, int total);

        void onEdgeMove(int direction, int pos);
    }

    private OnChangeInfoListener changeInfoListener;

    public CategoryPage(Context context, GetMenuData.Menu menu) {
        super(context, 0, menu, false);
        getRecyclerView().setFocusMoveOnLastRow(false);
        getRecyclerView().setOnEdgeMoveListener(new CategoryRecyclerView.OnEdgeMoveListener() {
            @Override
            public void onEdgeMove(int direction, int column) {
                if (changeInfoListener != null) {
                    changeInfoListener.onEdgeMove(direction, column);
                }
            }
        });
    }

    public void setOnChangeInfoListener(OnChangeInfoListener listener) {
        this.changeInfoListener = listener;
    }

    @Override
    protected void onInfoChanged(int position, int totalCount) {
        if (changeInfoListener != null) {
            changeInfoListener.onInfoChanged(this, position, totalCount);
        }
    }

    /**
     * Focuses the grid at a column: of its first row when entered moving down, of its last row when
     * entered moving up.
     */
    public void requestFocusAt(int direction, int column) {
        final CategoryRecyclerView recyclerView = getRecyclerView();
        recyclerView.requestFocus();
        int count = getContentCount();
        // An empty grid takes focus but selects no cell.
        if (count == 0) {
            return;
        }
        int position = column;
        if (direction == View.FOCUS_UP) {
            // Entering while moving up lands on the last row. If SPAN_COUNT were 5 with 12 items,
            // (12 - 1) / 5 * 5 = 10 is that row's first index, so column 3 gives 13, which the
            // clamp below lowers to 11, the last item.
            position = (count - 1) / SPAN_COUNT * SPAN_COUNT + column;
        }
        final int target = Math.min(position, count - 1);
        recyclerView.scrollToPosition(target);
        // Posted so the selection is applied after the scroll request has had a chance to lay out
        // the target cell.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setCurrentPosition(target);
                recyclerView.updateSelectView();
            }
        });
    }

    @Override
    public void onPageStart() {
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public void onPageSelected(boolean selected) {
        if (selected) {
            refreshData();
        }
    }

    @Override
    public View getPageView() {
        return this;
    }

    @Override
    public void setData(GetMenuData.Menu menu, JSONObject json) {
    }
}
