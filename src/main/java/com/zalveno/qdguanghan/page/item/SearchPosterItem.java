/*
 * Produces the views for a search-result entry. Type 0 creates a new ShopContentPosterView whose
 * click calls play. Type 1 restyles the base list-item view through bindView, which also fixes its
 * size. Other types, and type 0 with a view offered for reuse, go to the base getView.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

public class SearchPosterItem extends VideoPageItem
{
	/**
	 * This class keeps its own context reference for the resource lookups in bindView and for
	 * building poster views.
	 */
	private Context context;
	
	public SearchPosterItem(GetContentListData.Content content, Context context)
	{
		super(content, context);
		this.context = context;
	}

	private void onItemClick(View v)
	{
		play();
	}

	private static void onChildSelected(View v, final boolean hasFocus)
	{
		// do nothing
	}

	private void bindView(View convertView)
	{
		View lowerLayout = convertView.findViewById(R.id.lowerLayout);
		if (lowerLayout != null)
		{
			// The strip shows price plus extra price to two decimals; lowerLeftTextView must exist
			// whenever lowerLayout does, because it is cast without a null check.
			lowerLayout.setVisibility(View.VISIBLE);
			((TextView)convertView.findViewById(R.id.lowerLeftTextView)).setText(String.format("%.2f", content.getPrice() + content.getExtraPrice()));
			// Shop content with a non-empty shop tag uses the search item background color; all
			// other content uses shop_item_bg.
			if (content.getContentType() == ContentBase.ContentType.SHOP && !TextUtils.isEmpty(content.getShopTag()))
			{
				lowerLayout.setBackgroundResource(R.color.search_item_background_color);
			}
			else
			{
				lowerLayout.setBackgroundResource(R.color.shop_item_bg);
			}

			ImageView m = (ImageView) convertView.findViewById(R.id.mask);
			if(m!=null){
				// The mask is given the default item background but is then set to GONE, so it
				// takes no space and is not drawn.
				m.setBackgroundColor(context.getResources().getColor(R.color.item_default_bg));
				m.setVisibility(View.GONE);
			}
		}

		if (convertView instanceof ContentListItemView)
		{
			ContentListItemView shopItemView = (ContentListItemView)convertView;
			// The item size comes from the two dimension resources, so the search grid cells stay
			// uniform whatever the base view set.
			shopItemView.setItemSize(context.getResources().getDimensionPixelSize(R.dimen.d_230dp), context.getResources().getDimensionPixelSize(R.dimen.d_303dp));
			shopItemView.setOnChildViewSelectedListener((v, hasFocus) -> onChildSelected(v, hasFocus));
		}
	}
	
	@Override
	public View getView(int type, View convertView)
	{
		switch (type)
		{
			case 0:
				if (convertView == null)
				{
					convertView = createPosterView();
					return convertView;
				}
				// A reused type-0 view is not rebound here; it is handed to the base getView.
				break;
			case 1:
				convertView = super.getView(type, convertView);
				bindView(convertView);
				return convertView;
		}
		return super.getView(type, convertView);
	}

	private View createPosterView() {
		ShopContentPosterView v = new ShopContentPosterView(context) {
		};
		v.setContent(content);
		v.setOnClickListener(view -> onItemClick(view));

		return v;
	}
}
