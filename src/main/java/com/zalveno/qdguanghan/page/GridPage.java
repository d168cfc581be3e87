/*
 * Shows one menu's contents in a five-column grid. It asks the menu's content-list protocol for
 * the first page when this page becomes current, and for each later page when the grid's page
 * process asks. Every request carries handler, and the three protocol callbacks below end it by
 * clearing loading, so at most one request is out at a time. A focus change or a finished load
 * sends the one-based position and the adapter's total to the listener, and edge hits from the
 * grid are passed on unchanged.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;
import com.zalveno.tvui.OnChildViewSelectedListener;

/**
 * One page of a category: the contents of a menu in a five-column grid, loaded page by page as the
 * selection nears the last loaded row. It reports the selected position ("3/20") and the grid's
 * edges to its listener.
 */
public class GridPage extends FrameLayout implements IAppBaseCallback, OnChildViewSelectedListener {
    /**
     * Implemented by the page's owner; while no listener is set, both edge and info reports are
     * dropped.
     */
    public interface OnChangeInfoListener {
        void onEdgeScroll(Rect direction);

        void onInfoChanged(GridPage page, int curPos, int totalCount);
    }

    protected static final int SPAN_COUNT = 5;

    private final int index;
    private final GetMenuData.Menu menu;
    private final CategoryRecyclerView recyclerView;
    private final CategoryRecyclerView.ShoppingAdapter adapter;
    private final View progressBar;
    /**
     * Built with this page, the IAppBaseCallback, and handed to every refresh and loadNextPage
     * request.
     */
    private final AppBaseHandler handler = new AppBaseHandler(this);
    private OnChangeInfoListener changeInfoListener;
    /**
     * True from the moment a refresh or next-page request is sent until one of the three protocol
     * callbacks runs; meanwhile hasNextPage answers false and refreshData sends nothing.
     */
    private boolean loading = false;
    /**
     * Adapter position of the child that last gained focus; it is reported plus one, so the first
     * item shows as 1.
     */
    private int selectedPosition = 0;

    public GridPage(Context context, int index, GetMenuData.Menu menu, boolean isLastMenu) {
        super(context);
        this.index = index;
        this.menu = menu;
        LayoutInflater.from(context).inflate(R.layout.layout_grid_page, this, true);
        progressBar = findViewById(R.id.grid_page_progressbar);
        recyclerView = (CategoryRecyclerView) findViewById(R.id.grid_page_recycler_view);
        // The layout manager reports each vertical scroll to the grid and routes smooth scrolls
        // through a scroller whose offset and timing the grid decides.
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int scrolled = super.scrollVerticallyBy(dy, recycler, state);
                // The distance actually scrolled is passed on, negated; super may scroll less than
                // dy at either end of the list.
                recyclerView.onScrolled(-scrolled);
                return scrolled;
            }

            @Override
            public void smoothScrollToPosition(RecyclerView parent, RecyclerView.State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(parent.getContext()) {
                    @Override
                    protected void onStart() {
                        recyclerView.onScrollStart();
                    }

                    @Override
                    protected void onStop() {
                        super.onStop();
                        recyclerView.onScrollStop();
                    }

                    // the selected row is scrolled to the middle of the grid
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return recyclerView.computeOffset(viewStart, viewEnd, boxStart, boxEnd);
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // A positive key delay from the grid sets the scroll time outright; zero
                        // or less falls back to LinearSmoothScroller's distance-based time. For
                        // example, a delay of 120 gives 120 ms whatever dx is.
                        int delay = recyclerView.getKeyDelay(dx);
                        return delay > 0 ? delay : super.calculateTimeForScrolling(dx);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        });
        adapter = new CategoryRecyclerView.ShoppingAdapter(context, menu);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        recyclerView.setOnChildViewSelectedListener(this);
        recyclerView.setOnEdgeListener(new CategoryRecyclerView.OnEdgeListener() {
            @Override
            public void onEdge(Rect bound) {
                if (changeInfoListener != null) {
                    changeInfoListener.onEdgeScroll(bound);
                }
            }
        });
        recyclerView.setOnPageProcess(new CategoryRecyclerView.OnPageProcess() {
            @Override
            public boolean hasNextPage() {
                // Repeated triggers near the last row while a request is out send no second
                // request; once the adapter has no more contents, this stays false.
                return !loading && adapter.hasMore();
            }

            @Override
            public void loadNextPage() {
                // Set before sending; only the protocol callbacks clear it again.
                loading = true;
                getContentList().loadNextPage(handler);
            }
        });
        // With no label row above a single page, UP stays in the grid.
        if (isLastMenu) {
            recyclerView.enableKeepFocus();
        }
    }

    /**
     * Opens a product of the grid in its detail screen.
     */
    public static void openContent(Context context, GetContentListData.Content content) {
        Intent intent = new Intent(context, ShopDetailActivityV2.class);
        // The detail screen gets only the content's id, under the extra contentid.
        intent.putExtra("contentid", content.getContentId());
        context.startActivity(intent);
    }

    private GetContentList getContentList() {
        // The menu is asked for its protocol afresh on each request, built with the app's Config.
        return menu.getContentListProtocol(getContext(), Config.getInstance());
    }

    protected CategoryRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected int getContentCount() {
        return adapter.getContentCount();
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return menu.getMenuTitle();
    }

    public void setOnChangeInfoListener(OnChangeInfoListener listener) {
        this.changeInfoListener = listener;
    }

    /**
     * Called when the page becomes current: the first page of contents is asked once; contents the
     * menu came with are shown and the position is reported.
     */
    public void refreshData() {
        // An empty adapter means nothing has arrived yet, so the first page is requested unless a
        // request is already out; the progress bar stays until a callback hides it.
        if (adapter.getContentCount() == 0) {
            if (!loading) {
                loading = true;
                getContentList().refresh(handler);
            }
        } else {
            // No request is sent on this branch, so contents already held are never reloaded by
            // this call.
            progressBar.setVisibility(GONE);
            recyclerView.notifyDataChanged();
            notifyInfoChanged();
        }
    }

    public void notifyInfoChanged() {
        // One-based: with the third item focused and 20 in total, the listener gets 3 and 20.
        onInfoChanged(selectedPosition + 1, adapter.getTotalCount());
    }

    protected void onInfoChanged(int position, int totalCount) {
        if (changeInfoListener != null) {
            changeInfoListener.onInfoChanged(this, position, totalCount);
        }
    }

    @Override
    public void onChildViewSelected(View child, boolean hasFocus) {
        // Only a focused, non-null child moves the position; losing focus keeps the last one.
        if (hasFocus && child != null) {
            selectedPosition = recyclerView.getChildAdapterPosition(child);
            notifyInfoChanged();
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // Replies of other protocols leave the flag and the views as they are, while the failure
        // callbacks clear loading for any protocol.
        if (protocol instanceof GetContentList) {
            loading = false;
            progressBar.setVisibility(GONE);
            recyclerView.notifyDataChanged();
            notifyInfoChanged();
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // Contents shown so far stay; with loading cleared, the next hasNextPage or refreshData
        // may try again.
        loading = false;
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        loading = false;
        progressBar.setVisibility(GONE);
    }
}
