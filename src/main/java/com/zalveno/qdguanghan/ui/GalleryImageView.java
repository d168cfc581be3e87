/*
 * Sets up a recycling network image with the gallery's item background, a padding of d_5dp on
 * every side, and a default picture set for when no image is shown.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

/**
 * A thumbnail of the HD gallery's list: a network image framed while it has focus.
 */
public class GalleryImageView extends RecyclingNetworkImageView {
    public GalleryImageView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.browse_gallery_item_bg);
        int padding = getResources().getDimensionPixelSize(R.dimen.d_5dp);
        setPadding(padding, padding, padding, padding);
        setDefaultImageResId(R.drawable.browse_gallery_default);
    }
}
