/*
 * Represents a shop entry as a page item. Type 0 returns one poster view that is created lazily
 * and kept for the item's lifetime, and refreshPoster rebinds it when the content changes. Type 1
 * decorates the base list-item view with the price, a strip color and a mask background. play
 * first lets ContentPageItem handle the item; otherwise it opens ShopDetailActivityV2 with the
 * content id, but only from an Activity context.
 */
package com.zalveno.qdguanghan.page.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

import java.io.Serializable;

public class ShopPageItem extends ContentPageItem
{
    public ShopPageItem(GetContentListData.Content content, Context context)
    {
        super(content, context);
    }

    /**
     * Stays null until the first type-0 request that has no convertView; after that the same
     * instance is returned every time.
     */
    private ShopContentPosterView shopPosterView = null;

    private View getPosterView()
    {
        if(shopPosterView == null) {
            shopPosterView = new ShopContentPosterView(context) {
            };
            shopPosterView.setContent(content);
            shopPosterView.setOnClickListener(v -> onItemClick(v));
        }
        return shopPosterView;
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
            // The price is price plus extra price to two decimals, so 9.9 and 0.1 give 10.00;
            // lowerLeftTextView is cast without a null check, so it must sit beside lowerLayout.
            lowerLayout.setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.lowerLeftTextView)).setText(String.format("%.2f", content.getPrice() + content.getExtraPrice()));
            // A white strip marks shop content with a non-empty shop tag; other content gets
            // shop_item_bg.
            if(content.getContentType() == ContentBase.ContentType.SHOP&&!TextUtils.isEmpty(content.getShopTag())){
                lowerLayout.setBackgroundColor(Color.WHITE);
            }else {
                lowerLayout.setBackgroundResource(R.color.shop_item_bg);
            }

            ImageView m = (ImageView) convertView.findViewById(R.id.mask);
            if(m!=null){
                // Unlike the search item, the mask only gets the default background color and
                // stays visible.
                m.setBackgroundColor(context.getResources().getColor(R.color.item_default_bg));
            }
        }
        // Focus changes of child views are routed to onChildSelected, which ignores them.
        if (convertView instanceof ContentListItemView)
        {
            ContentListItemView shopItemView = (ContentListItemView)convertView;
            shopItemView.setOnChildViewSelectedListener((v, hasFocus) -> onChildSelected(v, hasFocus));
        }
    }

    @Override
    protected void refreshPoster()
    {
        // 更新content时，也要更新posterview
        if(null != shopPosterView)
        {
            // Keeps the cached poster in step with the new content; if the poster was never built,
            // nothing happens.
            shopPosterView.setContent(content);
        }
    }

    @Override
    public boolean play()
    {
        // When the base class handles the item, its true result ends play here.
        if (super.play()) {
            return true;
        }

        // Any context that is not an Activity makes play return false without starting anything.
        if (context instanceof Activity)
        {
            Intent intent = new Intent();
            intent.setClass(context, ShopDetailActivityV2.class);
            // The id goes under the "contentid" key, the same key VideoPageItem uses for
            // ShopDetailActivityV2.
            intent.putExtra("contentid", content.getContentId());
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public View getView(int type, View convertView)
    {
        switch (type)
        {
            case 0:
                if(convertView == null)
                {
                    convertView = getPosterView();
                    return convertView;
                }
                // A reused type-0 view goes to the base getView instead of the cached poster.
                break;
            case 1:
                convertView = super.getView(type, convertView);
                bindView(convertView);
                return convertView;
        }
        return super.getView(type, convertView);
    }

    /**
     * Serializable holder with id, name, url and image url fields.
     */
    public static class ShopContent implements Serializable
    {
        public String id;
        public String name;
        public String url;
        public String imageUrl;
    }
}
