package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;

import com.zalveno.bylshop.R;

/**
 * Item of a flash-sale content: a shop poster with its title and price. A list dims the items
 * outside its selected row and prompts to buy on the selected item.
 */
public class FlashSaleItemView extends ShopContentPosterView {
    private final View maskView;
    private final View promptView;

    public FlashSaleItemView(Context context) {
        super(context);
        inflate(context, R.layout.flash_sale_item_overlay, this);
        maskView = findViewById(R.id.flash_sale_mask);
        promptView = findViewById(R.id.flash_sale_prompt_buy);
    }

    public void setMaskVisible(boolean visible) {
        maskView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPromptEnabled(boolean enabled) {
        promptView.setVisibility(enabled ? VISIBLE : GONE);
    }
}
