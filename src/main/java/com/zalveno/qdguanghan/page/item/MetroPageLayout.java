/*
 * Builds a metro-style grid of posters for one menu from a layout JSON, using the list's own
 * layout or else the asset layout_metro_1.json. setListData stores the menu and list and runs
 * loadCells. loadCells scales the gaps to the screen, fills pageItems from "more" cells and the
 * content list, and calls buildLayout with a ChildViewProvider. For each cell JSON, the provider
 * looks up a page item by id and sizes its poster view, or shows a placeholder image that opens
 * RecommendActivity. The layout registers as an observer when its context is an ActivityBase, but
 * its lifecycle callbacks take no action.
 */
package com.zalveno.qdguanghan.page.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.RecommendActivity;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.qdguanghan.ui.MorePosterView;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.GlideUtils;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.IWin8PageItem;
import com.zalveno.widget.NewWin8View;
import com.zalveno.widget.PosterViewEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetroPageLayout extends NewWin8View implements
		IActivityObserver, IWin8PageItem {
	private Context context;
	private ChildViewProvider childProvider;
	private GetMenuData.Menu menu = null;
	private MetroListData listData = null;
	private JSONObject defaultLayout;

	/**
	 * Rebuilt by each loadCells; createChildView finds cell items here by content id.
	 */
	private ArrayList<IPageItem> pageItems = new ArrayList<IPageItem>();
	/**
	 * Stays -1 until setItemPosition is called.
	 */
	private int itemPosition = -1;

	public MetroPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Linear search returning the first item whose content id matches id ignoring case. It returns
	 * null for a null or empty list, or when nothing matches.
	 */
	private IPageItem findItemById(ArrayList<IPageItem> pageItems, String id) {
		if (pageItems == null || pageItems.isEmpty()) {
			return null;
		}
		int sz = pageItems.size();
		for (int i = 0; i < sz; i++) {
			IPageItem pageItem = pageItems.get(i);
			if (pageItem != null && pageItem.getContentId().equalsIgnoreCase(id)) {
				return pageItem;
			}
		}
		return null;
	}

	private void init(Context context) {
		this.context = context;
		setGravity(Gravity.CENTER);
		childProvider = new ChildViewProvider(context);
		// Read once; used whenever the list data carries no layout JSON of its own.
		defaultLayout = PageFactory.readAssetJson(context, "layout_metro_1.json");
		setFocusable(false);

		if (context instanceof ActivityBase) {
			((ActivityBase) context).addObserver(this);
		}

	}

	private void loadCells() {
		// Requires setListData to have set the field; this local shadows it with the inner content
		// list.
		GetContentListData listData = this.listData.getListData();
		// 获取网站配置的hGap和vGap
		JSONObject layoutJson = listData.getLayoutJson() == null ? defaultLayout
				: listData.getLayoutJson();
		// optInt yields 0 for a missing gap.
		int vGap = layoutJson.optInt("vgap");
		int hGap = layoutJson.optInt("hgap");
		// 根据Android设备分辨率将hGap和vGap进行调整
		vGap = LayoutUtils.getAdapterHeight(getContext(), vGap);
		hGap = LayoutUtils.getAdapterWidth(getContext(), hGap);
		setVGap(vGap);
		setHGap(hGap);

		// Cleared so items from a previously shown list do not remain.
		pageItems.clear();
		String autoPlayId = "";
		String placeholderLayoutId = "";
		JSONArray jArray = layoutJson.optJSONArray("cells");
		if (jArray != null) {
			// Three cell kinds are handled. Type "autoplay" records a content id, type "more" adds
			// a MorePageItem carrying the total count, and style "placeholder" records a content
			// id to skip. When a kind repeats, only the last autoplay and placeholder ids count.
			for (int i = 0; i < jArray.length(); i++) {
				try {
					JSONObject j = jArray.getJSONObject(i);
					boolean isAutoPlay = "autoplay".equals(j.optString("type"));
					if (isAutoPlay) {
						autoPlayId = j.optString("id");
					} else if ("more".equals(j.optString("type"))) {
						// A missing rowspan or colspan throws a JSONException, which is caught
						// below; that cell is skipped and the loop goes on.
						MorePageItem morePageItem = new MorePageItem(menu, context,
								j.getInt("rowspan"), j.getInt("colspan"));
						morePageItem.setItemCount(listData.getTotalCount() + "");
						morePageItem.setImageUrl(j.optString("imgurl"));
						pageItems.add(morePageItem);
					} else if ("placeholder".equals(j.optString("style"))) {
						placeholderLayoutId = j.optString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		for (GetContentListData.Content item : listData.getContentList()) {
			IPageItem pageItem;
			// The autoplay content becomes a PlayPageItem only when small-screen playback is
			// supported; otherwise it gets the factory's usual item.
			if (!TextUtils.isEmpty(autoPlayId) && autoPlayId.equals(item.getContentId())) {
				if (AppUtils.supportSmallScreen()) {
					pageItem = new PlayPageItem(item, this.context);
				} else {
					pageItem = PageItemFactory.getInstance().createPageItem(
							item, context);
				}
			}
			else if (!TextUtils.isEmpty(placeholderLayoutId)
					&& placeholderLayoutId.equals(item.getContentId())) {
				// The placeholder content gets no item, so createChildView finds nothing for that
				// id and draws the placeholder image instead.
				pageItem = null;
			} else {
				pageItem = PageItemFactory.getInstance().createPageItem(item,
						context);
			}
			// The factory returns null for null content, and such entries are dropped.
			if (pageItem != null) {
				pageItems.add(pageItem);
			}
		}
		buildLayout(listData.getLayoutJson() == null ? defaultLayout
				: listData.getLayoutJson(), childProvider);
	}

	/**
	 * IActivityObserver requires these lifecycle callbacks; none of them acts.
	 */
	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public int getItemPosition() {
		return itemPosition;
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityCreated(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	class ChildViewProvider implements Win8ChildViewProvider {

		private Context context;

		public ChildViewProvider(Context context) {
			this.context = context;
		}

		/**
		 * Builds a focusable image sized w by h that shows the cell's imgurl through GlideUtils,
		 * or the default picture when the url is empty. Clicking it opens RecommendActivity.
		 */
		private View createPlaceholderView(Context context, int w, int h,
				JSONObject config) {
			ImageView imageView = new ImageView(context);
			String imgUrl = config.optString("imgurl");
			imageView.setFocusable(false);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					w, h);
			imageView.setLayoutParams(layoutParams);
			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (TextUtils.isEmpty(imgUrl)) {
				imageView.setImageResource(R.drawable.item_default_pic);
			} else {
				GlideUtils.loadImage(imgUrl, imageView, false, null);
			}
			imageView.setFocusable(true);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openRecommend(v);
				}
			});
			return imageView;
		}

		private void openRecommend(View view) {
			Intent intent = new Intent(getContext(), RecommendActivity.class);
			getContext().startActivity(intent);
		}

		private void applyStyle(PosterViewEx postView, String style) {
			// Round size, round focus and title visibility are reset first, so a poster does not
			// keep an earlier style. Because contains is used, a style such as "bald
			// rounded-corner" applies both effects.
			int round = 0;
			postView.setRoundSize(0);
			postView.getTitleView().setVisibility(View.VISIBLE);
			postView.setRoundFocus(0);
			if (style.contains("bald")) {
				postView.getTitleView().setVisibility(View.INVISIBLE);
			}
			if (style.contains("rounded-corner")) {
				round = getResources().getDimensionPixelSize(R.dimen.d_6dp);
				postView.setRoundSize(round);
				postView.setRoundFocus(R.drawable.new_focus_highlight_round);
			}
		}

		@Override
		public View createChildView(int row, int col, int section,
				JSONObject pInfo) {
			IPageItem pageItem;
			boolean isPlacehold = false;
			// Every "more" cell looks up the fixed id "more", so it resolves to the first
			// MorePageItem in pageItems.
			if ("more".equals(pInfo.optString("type"))) {
				pageItem = findItemById(pageItems, "more");
			} else {
				pageItem = findItemById(pageItems, pInfo.optString("id"));
			}

			int w = pInfo.optInt("width");
			int h = pInfo.optInt("height");
			// Cell sizes in the layout JSON are scaled to the device, in the same way as the gaps.
			w = LayoutUtils.getAdapterWidth(getContext(), w);
			h = LayoutUtils.getAdapterHeight(getContext(), h);
			if (pageItem == null) {
				return createPlaceholderView(context, w, h, pInfo);
			}
			// Index 0 asks the item for its poster view.
			View childView = pageItem.getView(0, null);
			String style = pInfo.optString("style");
			// A placeholder-styled cell with a matching item keeps the view as returned, with no
			// styling and no default image.
			if (!TextUtils.isEmpty(style) && style.equals("placeholder")) {
				isPlacehold = true;
			}
			if (childView instanceof PosterViewEx) {
				PosterViewEx posterView = (PosterViewEx) childView;
				posterView.setTag(pageItem);
				if (!TextUtils.isEmpty(style) && isPlacehold == false) {
					applyStyle(posterView, style);
				} else if (isPlacehold == false) {
					posterView.getTitleView().setVisibility(View.VISIBLE);
				}
				// Ordinary items get the default picture in their foreground, while More and Play
				// items keep their own content.
				if (!(pageItem instanceof MorePageItem) && !(pageItem instanceof PlayPageItem)) {
					if (isPlacehold == false) {
						posterView.getForegroundView().setImageResource(
								R.drawable.item_default_pic);
					}
				}
			} else if (childView instanceof MorePosterView) {
				if (style.contains("rounded-corner")) {
					MorePosterView morePV = (MorePosterView) childView;
					int round = getResources().getDimensionPixelSize(
							R.dimen.d_6dp);
					morePV.setRoundSize(round);
					morePV.setRoundFocus(R.drawable.new_focus_highlight_round);
				}
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					w, h);
			childView.setLayoutParams(layoutParams);
			return childView;
		}

	}

	public void setListData(MetroListData listData) {
		// Reloading is skipped only when the same menu object is already shown, compared by
		// reference; listData must be non-null.
		if (this.menu != null && menu == listData.getMenu()) {
			return;
		}
		this.menu = listData.getMenu();
		this.listData = listData;
		loadCells();
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}
}
