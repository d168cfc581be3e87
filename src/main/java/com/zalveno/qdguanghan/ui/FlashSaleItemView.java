package com.zalveno.qdguanghan.ui;

import android.content.Context;

/**
 * Item of a flash-sale content: a shop poster with its title and price.
 */
public class FlashSaleItemView extends ShopContentPosterView {

    public FlashSaleItemView(Context context) {
        super(context);
    }
}
