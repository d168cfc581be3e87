/*
 * Adds a mask and a buy prompt over a shop poster. rowMasked remembers the row's mask, set by
 * setMaskVisible and reset by clear, so showMask can restore it after hideMask has shown the mask
 * during a scroll.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;

import com.zalveno.bylshop.R;

/**
 * Item of a flash-sale content: a shop poster with its title and price. A list dims the items
 * outside its selected row and prompts to buy on the selected item; while the list scrolls, every
 * item is masked (hideMask), and once it is idle (showMask) each item shows its row's mask again.
 */
public class FlashSaleItemView extends ShopContentPosterView implements IMaskable {
    private final View maskView;
    private final View promptView;
    /**
     * The list's choice for this item's row, kept apart from the mask's current visibility.
     */
    private boolean rowMasked = false;

    public FlashSaleItemView(Context context) {
        super(context);
        inflate(context, R.layout.flash_sale_item_overlay, this);
        maskView = findViewById(R.id.flash_sale_mask);
        promptView = findViewById(R.id.flash_sale_prompt_buy);
    }

    public void setMaskVisible(boolean visible) {
        rowMasked = visible;
        maskView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void hideMask() {
        maskView.setVisibility(VISIBLE);
    }

    @Override
    public void showMask() {
        maskView.setVisibility(rowMasked ? VISIBLE : GONE);
    }

    @Override
    public void clear() {
        // A reused item starts unmasked; the prompt keeps its last state.
        setMaskVisible(false);
    }

    public void setPromptEnabled(boolean enabled) {
        promptView.setVisibility(enabled ? VISIBLE : GONE);
    }
}
