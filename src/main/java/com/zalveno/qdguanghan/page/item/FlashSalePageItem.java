/*
 * A shop item with its own flash-sale layout. Type 0, and type 1 without a reusable
 * FlashSaleItemView, fall back to the inherited views. Any other type, or a recycled
 * FlashSaleItemView, gets the content and a click listener that calls play.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.ui.FlashSaleItemView;

public class FlashSalePageItem extends ShopPageItem {

    public FlashSalePageItem(GetContentListData.Content content, Context context) {
        super(content, context);
    }

    @Override
    public View getView(int type, View view) {
        if (type == 0) {
            return super.getView(type, view);
        }

        FlashSaleItemView flashSaleItemView;
        // For type 1, a recycled FlashSaleItemView is reused here, while a new view is built only
        // for types other than 0 and 1.
        if (view != null && view instanceof FlashSaleItemView) {
            flashSaleItemView = (FlashSaleItemView) view;
        } else {
            if (type == 1) {
                return super.getView(type, view);
            }
            flashSaleItemView = new FlashSaleItemView(context);
        }


        flashSaleItemView.setContent(content);
        flashSaleItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        return flashSaleItemView;
    }
}
