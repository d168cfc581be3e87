/*
 * Hosts a LimitedShoppingRecyclerView in a five-column grid and pages content for one menu through
 * that menu's content-list protocol. The recycler view asks onNeed whether another page is wanted
 * and onNext to request it; protocol callbacks through the AppBaseHandler then update totalCount,
 * refresh the adapter and clear loadingPage, which the paging callbacks share under lock. setState
 * gates item clicks, which open the detail screen only in state 1. When built in an ActivityBase
 * it registers as an observer, so the handler is released when the activity is destroyed.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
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
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.ProtocolListBase;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.tvui.OnChildViewSelectedListener;

public class LimitedShoppingListView extends FrameLayout implements IAppBaseCallback,
		OnChildViewSelectedListener, IActivityObserver {

	private GetMenuData.Menu menu;
	private LimitedShoppingRecyclerView recyclerView;
	private LimitedShoppingRecyclerView.ShoppingAdapter adapter;
	private GridLayoutManager layoutManager;
	private AppBaseHandler handler;
	private Object lock = new Object();
	private View progressBar;
	/**
	 * Total item count the server reports; paging goes on while it exceeds the adapter's item
	 * count.
	 */
	private int totalCount;
	/**
	 * Page number of the request in flight, or -1 when none is; onNext sets it and the protocol
	 * callbacks reset it.
	 */
	private int loadingPage;
	/**
	 * Last value passed to setState; only 1 lets item clicks open details.
	 */
	private int state;
	/**
	 * 列表项间距
	 */
	private int horizontalSpacing, verticalSpacing;

	public LimitedShoppingListView(Context context, GetMenuData.Menu menu) {
		super(context);
		this.menu = menu;
		this.loadingPage = -1;
		// Seeds the total from the protocol's current data before any request is made here.
		this.totalCount = menu.getContentListProtocol(getContext(), Config
				.getInstance()).getTotalCount();
		handler = new AppBaseHandler(this);

		if (context instanceof ActivityBase) {
			((ActivityBase) context).addObserver(this);
		}
		horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.d_10dp);
		verticalSpacing = getResources().getDimensionPixelSize(R.dimen.d_15dp);
		initView();
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof GetContentList) {
			hideProgressIfLoaded();
			// The total is taken from the response so onNeed compares against the latest count.
			totalCount = ((GetContentListData) protocol.getModel())
					.getTotalCount();
			recyclerView.refreshAdapter();
			// Load success and both failures clear loadingPage; otherwise onNeed would
			// stay false and paging would stop.
			resetLoadingPage();
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		if (protocol instanceof GetContentList) {
			resetLoadingPage();
		}
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		if (protocol instanceof GetContentList) {
			resetLoadingPage();
		}
	}

	private void resetLoadingPage() {
		synchronized (lock) {
			loadingPage = -1;
		}
	}

	private void initView() {
		// Five spans per row; with the span lookup below, the first row holds the first item
		// across two columns plus three single items.
		layoutManager = new GridLayoutManager(getContext(), 5) {
			@Override
			public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler,
						  RecyclerView.State state) {
				int ret = super.scrollVerticallyBy(dx, recycler, state);
				// Reports the distance actually scrolled, sign-flipped, not the requested one, so
				// a scroll clipped at the list end reports less.
				recyclerView.handleScrollDelta(-ret);
				return ret;
			}

			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try {
					// Layout exceptions are printed and swallowed, so a failing layout pass does
					// not propagate out of the layout manager.
					super.onLayoutChildren(recycler, state);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void smoothScrollToPosition(final RecyclerView parent,
					RecyclerView.State state, final int position) {

				LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
						parent.getContext()) {

					@Override
					public PointF computeScrollVectorForPosition(int targetPosition) {
						return layoutManager.computeScrollVectorForPosition(targetPosition);
					}

					@Override
					protected void onStart() {
						LimitedShoppingListView.this.recyclerView.onScrollStart();
					}

					@Override
					protected void onStop() {
						super.onStop();
						LimitedShoppingListView.this.recyclerView.onScrollStop();
					}

					@Override
					public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
								 int snapPreference) {
						// snapPreference is ignored; the recycler view's computeCenterDelta
						// decides the final offset for every target.
						return LimitedShoppingListView.this.recyclerView.computeCenterDelta(viewStart, viewEnd, boxStart, boxEnd);
					}

					@Override
					protected int calculateTimeForScrolling(int dx) {
						int ret = super.calculateTimeForScrolling(dx);
						int delta = LimitedShoppingListView.this.recyclerView.getKeyScrollDuration(dx);
						// A positive key-scroll duration from the recycler view overrides the
						// default time; zero or less keeps the default.
						return delta > 0 ? delta : ret;
					}
				};

				linearSmoothScroller.setTargetPosition(position);
				startSmoothScroll(linearSmoothScroller);
			}
		};
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Position 0 takes two of the five columns.
				if (position == 0) {
					return 2;
				} else {
					return 1;
				}
			}
		});
		adapter = new LimitedShoppingRecyclerView.ShoppingAdapter(getContext(), menu);
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_limited_shopping_listview, this);
		recyclerView = (LimitedShoppingRecyclerView) findViewById(R.id.shopping_recycler_view);
		recyclerView.setFocusHighlightDrawable(R.drawable.limited_shopping_item_focus);
		recyclerView.setFocusPoint(1.05f, 1.05f);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnChildViewSelectedListener(this);
		recyclerView.setVerticalFadingEdgeEnabled(false);
		int padding = getResources().getDimensionPixelSize(R.dimen.d_10dp);
		recyclerView.setPadding(padding, padding, padding, padding);
		recyclerView.setOnPageProcess(new LimitedShoppingRecyclerView.OnPageProcess() {

			@Override
			public boolean onNeed() {
				synchronized (lock) {
					// True only when no page is in flight and fewer items are loaded than the
					// total, e.g. 20 loaded of 45 gives true.
					return loadingPage == -1
						&& totalCount > adapter.getItemCount();
				}
			}

			@Override
			public void onNext() {
				synchronized (lock) {
					ProtocolListBase protocol = menu.getContentListProtocol(
							getContext(), Config.getInstance());
					// The page number comes from integer division: with 20 items and a page size
					// of 10, page 2 is set and the page after it, 3, is asked for.
					protocol.setPageNo(adapter.getItemCount() / protocol.getPageSize())
							.loadNextPage(handler);
					// Recording the page marks a request as in flight, so onNeed returns false
					// until a callback resets it.
					loadingPage = protocol.getPageNo();
				}
			}
		});
		recyclerView.setOnItemClickListener(new LimitedShoppingRecyclerView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position,
									GetContentListData.Content contentData) {
				// Clicks in any other state do nothing.
				if (1 == LimitedShoppingListView.this.state) {
					Intent intent = new Intent();
					intent.setClass(getContext(), ShopDetailActivityV2.class);
					intent.putExtra("contentid", contentData.getContentId());
					getContext().startActivity(intent);
				}
			}
		});
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// No right offset is set, and rows end up separated by twice verticalSpacing, the
				// bottom of one row plus the top of the next.
				outRect.left = horizontalSpacing;
				outRect.top = verticalSpacing;
				outRect.bottom = verticalSpacing;
			}
		});
		progressBar = findViewById(R.id.shopping_progressbar);
		hideProgressIfLoaded();
	}

	/**
	 * 如果已经加载数据，隐藏progress
	 */
	private void hideProgressIfLoaded() {
		if (adapter.getItemCount() > 0)
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onChildViewSelected(View child, boolean focused) {
		if (focused) {
			// Passes null when no view inside this layout holds focus, otherwise the selected
			// child.
			recyclerView.updateItemStates(findFocus() == null ? null : child);
		}
	}

	@Override
	public void onActivityCreated(Activity activity) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// The other lifecycle callbacks are empty; only destruction does work, releasing the
		// handler created in the constructor.
		handler.release();
	}

	public void setState(int state) {
		this.state = state;
		this.recyclerView.setState(state);
	}

	public void refresh() {
		// With nothing loaded, a full request is made and its results arrive through
		// onProtocolSucceed; otherwise no request is made here and the total is re-read from the
		// protocol before the adapter is refreshed.
		if (adapter.getItemCount() == 0) {
			GetContentList protocol = menu.getContentListProtocol(getContext(),
					Config.getInstance());
			protocol.refresh(handler);
		} else {
			totalCount = menu.getContentListProtocol(getContext(), Config.getInstance()).getTotalCount();
			recyclerView.refreshAdapter();
		}
	}

	public void requestFirstFocus() {
		// Posted to run after 100 ms; it focuses the recycler view and then selects index 0.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				recyclerView.requestFocus();
				recyclerView.setSelectedViewIndex(0);
			}
		}, 100);
	}
}
