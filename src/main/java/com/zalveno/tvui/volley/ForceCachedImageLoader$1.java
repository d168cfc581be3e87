package com.zalveno.tvui.volley;

import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Applies loader callbacks to imageView. A resource id of 0 means no default or error image is
 * shown.
 */
class ForceCachedImageLoader$1 implements ForceCachedImageLoader.ImageListener 
{
	ImageView imageView;
	int defaultResId;
	int errorResId;
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if (errorResId != 0) {
			imageView.setImageResource(errorResId);
		}
	}

	@Override
	public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean isImmediate) {
		// The immediate null-drawable callback on a miss shows defaultResId as a placeholder.
		if (response.getBitmapDrawable() != null) {
			imageView.setImageDrawable(response.getBitmapDrawable());
		} else if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		}
	}
}
