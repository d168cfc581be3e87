/*
 * Behaves exactly as FlashSaleItemView; only its type differs.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;

/**
 * The first item of a flash-sale list, which spans two columns of the grid.
 */
public class FlashSaleListItemView extends FlashSaleItemView {
    public FlashSaleListItemView(Context context) {
        super(context);
    }
}
