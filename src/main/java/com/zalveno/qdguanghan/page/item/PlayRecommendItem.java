/*
 * Builds the views for one recommended video entry. Type 0 yields a shop poster whose click starts
 * playback through the inherited play. Type 1 takes the base list-item view and restyles its lower
 * strip with the combined price. Other types, and type 0 when a view is offered for reuse, are
 * left to VideoPageItem's getView.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

public class PlayRecommendItem extends VideoPageItem
{
    public PlayRecommendItem(GetContentListData.Content content, Context context)
    {
        super(content, context);
    }

    private void onItemClick(View v)
    {
        play();
    }

    private static void onChildSelected(View v, boolean hasFocus)
    {
        // do nothing
    }

    @Override
    public View getView(int type, View convertView)
    {
        switch (type)
        {
            case 0:
                if (convertView == null)
                {
                    // A fresh poster is made on every call that has a null convertView, and it is
                    // bound to this item's content before it is returned.
                    ShopContentPosterView v = new ShopContentPosterView(context)
                    {
                    };

                    v.setContent(content);
                    v.setOnClickListener(v1 -> onItemClick(v1));

                    return v;
                }
                // A non-null convertView for type 0 is not reused here; it falls through to the
                // base getView below.
                break;
            case 1:
                View contentListItemView = super.getView(type, convertView);

                View lowerLayout = contentListItemView.findViewById(R.id.lowerLayout);
                if (lowerLayout != null)
                {
                    // The price shows price plus extra price to two decimals in the default
                    // locale, so 12.5 and 3 give 15.50; the layout must hold lowerLeftTextView
                    // whenever it holds lowerLayout, since that lookup is cast without a null
                    // check.
                    lowerLayout.setVisibility(View.VISIBLE);
                    ((TextView)contentListItemView.findViewById(R.id.lowerLeftTextView)).setText(String.format("%.2f", content.getPrice() + content.getExtraPrice()));
                    // Only shop content with a non-empty shop tag gets a white strip; everything
                    // else gets the shop_item_bg color.
                    if (content.getContentType() == ContentBase.ContentType.SHOP && !TextUtils.isEmpty(content.getShopTag()))
                    {
                        lowerLayout.setBackgroundColor(Color.WHITE);
                    }
                    else
                    {
                        lowerLayout.setBackgroundResource(R.color.shop_item_bg);
                    }

                    ImageView m = (ImageView) contentListItemView.findViewById(R.id.mask);
                    if(m!=null){
                        // When a mask overlay is present, it is given the stereoscopic portrait
                        // frame drawable.
                        m.setImageResource(R.drawable.newui_default_portrait_stereoscopic2_frame);
                    }
                }
                // Only ContentListItemView offers the child-selection hook; the listener forwards
                // to onChildSelected, which takes no action on focus changes.
                if (contentListItemView instanceof ContentListItemView)
                {
                    ((ContentListItemView)contentListItemView).setOnChildViewSelectedListener((v, hasFocus) ->
                    {
                        onChildSelected(v, hasFocus);
                    });
                }

                return contentListItemView;
        }

        return super.getView(type, convertView);
    }
}
