/*
 * Fetches recommended content of seven types and shows each item as a fixed-width
 * RecommendItemView in a horizontal focus strip inside a scroll view. The activity itself receives
 * both the request callbacks and the strip's child-selection events. onCreate must create the
 * handler and request before requestRecommendList uses them. When a child gains focus near either
 * visible edge, the scroll view is smoothly scrolled so the child sits 100 px from the opposite
 * edge.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetRecommendListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetRecommendList;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.ui.RecommendItemView;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

import java.util.List;

public class RecommendActivity extends ActivityBase implements
		IAppBaseCallback, OnChildViewSelectedListener {

	private HorizontalScrollView scrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		// Created before requestRecommendList, which hands this handler to execute; the handler
		// routes results back to this activity's callbacks.
		handler = new AppBaseHandler(this);
		recommendRequest = new GetRecommendList(this, Config.getInstance());

		initViews();
		requestRecommendList();
	}

	private void initViews() {
		recommendList = (FocusLinearLayout)findViewById(R.id.recommendList);
		recommendList.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
		recommendList.setFocusMovingDuration(100);
		recommendList.setFocusable(true);
		recommendList.setOnChildViewSelectedListener(this);
		scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		// The scroll view passes focus to recommendList, which scrolls it via onChildViewSelected.
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// The scroll view never takes focus itself, so D-pad focus always lands in recommendList.
		scrollView.setFocusable(false);
		scrollView.setFocusableInTouchMode(false);
	}

	private void requestRecommendList() {
		// The server gets one comma-separated string joining the seven type constants.
		recommendRequest
				.setContentType(
						ContentBase.ContentType.VIDEO + "," + ContentBase.ContentType.URL + "," + ContentBase.ContentType.PIC + "," + ContentBase.ContentType.SHOP + ","+
								ContentBase.ContentType.AD+","+ContentBase.ContentType.LIVE+","+ContentBase.ContentType.SUBMENU)
				.execute(handler);
	}

	@Override
	protected String getPageName2() {
		return "RecommendActivity";
	}

	private AppBaseHandler handler;
	private FocusLinearLayout recommendList;
	private GetRecommendList recommendRequest;
	/**
	 * Holds the latest successful response; populateRecommendList reads its items.
	 */
	private GetRecommendListData recommendData;


	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		if (protocol instanceof GetRecommendList) {
			recommendData = (GetRecommendListData) protocol.getModel();
			populateRecommendList();
		}
	}

	private void populateRecommendList() {
		// Clearing first makes a repeated response replace the strip instead of appending to it.
		recommendList.removeAllViews();
		List<GetContentListData.Content> recommendContents = recommendData.getRecommendList();
		for (GetContentListData.Content content : recommendContents) {
			RecommendItemView view = new RecommendItemView(this);
			view.setData(content);
			// Each item is 213dp wide with 15dp on both sides. Neighbouring margins add up, so
			// items are 30dp apart and each step along the strip is 243dp.
			int width = getResources().getDimensionPixelSize(R.dimen.d_213dp);
			int margin = getResources().getDimensionPixelSize(R.dimen.d_15dp);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
			view.setLayoutParams(layoutParams);
			recommendList.addView(view);
		}
		// Focusing the strip and selecting index 0 puts the highlight on the first item once the
		// list is built.
		recommendList.requestFocus();
		recommendList.setSelectedViewIndex(0);
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		// Any HTTP failure shows the network toast, while onProtocolFailed reacts only to
		// GetRecommendList.
		Toast.makeText(this, R.string.network_error_tips, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		if (protocol instanceof GetRecommendList) {
			Toast.makeText(this, R.string.normal_data_error_tips, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChildViewSelected(View view, boolean hasFocus) {
		// Items that implement the listener are forwarded the event so they can react to their own
		// selection.
		if (view instanceof OnChildViewSelectedListener){
			((OnChildViewSelectedListener)view).onChildViewSelected(view,hasFocus);
		}
		if (hasFocus){
			// Both margins are measured within the visible window. Example: width 1000, scrollX
			// 1500, child 1520..1800 gives marginLeft 20, so the target is 1800+100-1000 = 900.
			// The child then shows at 620..900, its right edge 100 px from the right. Targets
			// below 0 are clamped by HorizontalScrollView.
			int marginLeft = view.getLeft()-scrollView.getScrollX();
			int marginRight = scrollView.getWidth()-(view.getRight()-scrollView.getScrollX());
			if (marginLeft<100){
				scrollView.smoothScrollTo(view.getRight()+100-scrollView.getWidth(),0);
			}else if (marginRight<100){
				scrollView.smoothScrollTo(view.getLeft()-100,0);
			}
		}
	}
}
