/*
 * Represents the "more" cell of a menu grid. It shows a MorePosterView titled with the localized
 * "more" string and opens CategoryActivity for its menu when clicked. Menu, count and image come
 * from the constructor and setters, as MetroPageLayout uses them, or from the content in
 * refreshPoster, which overwrites them and fills in the most recently created poster.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.ui.MorePosterView;

/**
 * Page Item of the "more" cell
 */

public class MorePageItem extends ContentPageItem {
	private GetMenuData.Menu menu;
	private MorePosterView morePosterView;
	private String imageUrl;
	private String itemCount;

	public MorePageItem(GetMenuData.Menu menu, Context ctx) {
		this(null, ctx, 1, 1);
	}

	public MorePageItem(GetMenuData.Menu menu, Context ctx, int rowSpan,
			int colSpan) {
		// The parent receives no content, so refreshPoster returns early until content is assigned
		// elsewhere.
		super(null, ctx);
		this.menu = menu;
	}

	private void onPosterClick2(View v) {
		play();
	}

	@Override
	protected void refreshPoster() {
		GetContentListData.Content content = this.content;
		// Without content, the values set by the constructor and setters are kept and the poster
		// is left untouched.
		if (content == null) {
			return;
		}
		this.menu = content.getMenu();
		this.itemCount = content.getProductCount() + "";
		setImageUrl(content.getImageUrl());

		if (morePosterView != null) {
			morePosterView.getTitleView().setText(getLabel());
			morePosterView.getSubTitleView().setText(
					context.getString(R.string.product_count_tips, itemCount));
			// Only urls starting with "http" go through Glide, which shows the default picture
			// while loading and on error. Any other value, including an empty one, paints the
			// default background colour instead.
			if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
				try {
					RequestOptions options = new RequestOptions()
							.error(R.drawable.item_default_pic)
							.placeholder(R.drawable.item_default_pic);
					Glide.with(context).load(imageUrl).apply(options).into(morePosterView.getForegroundView());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				morePosterView.getForegroundView().setBackgroundColor(
						context.getResources().getColor(
								R.color.item_default_bg));
			}
		}
	}

	@Override
	public boolean play() {
		// With a null menu nothing opens, but true is still returned. Unlike MenuPageItem, the
		// parent id comes from getParentMenuId.
		if (menu != null) {
			Intent i = new Intent(context, CategoryActivity.class);
			i.putExtra("startByRecommend", isStartByRecommend());
			i.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getMenuId());
			i.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getParentMenuId());
			i.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getMenuTitle());
			context.startActivity(i);
		}
		return true;
	}

	public String getLabel() {
		return context.getString(R.string.more);
	}

	public void setItemCount(String val) {
		this.itemCount = val;
	}

	public void setImageUrl(String val) {
		this.imageUrl = val;
	}

	@Override
	public String getContentId() {
		// MetroPageLayout finds this item through this fixed id.
		return "more";
	}

	@Override
	public View getView(int childIndex, View convertView) {
		if (childIndex == 0) {
			// Each call creates a new poster, and morePosterView is pointed at the newest one for
			// refreshPoster.
			morePosterView = new MorePosterView(context);
			morePosterView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onPosterClick2(view);
				}
			});
			return morePosterView;
		}
		return super.getView(childIndex, convertView);
	}

}
