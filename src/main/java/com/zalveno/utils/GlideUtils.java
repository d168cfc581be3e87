/*
 * Loads images into an ImageView through the project's Glide entry point, with a shared
 * placeholder and error drawable and resource-level disk caching. loadImage reads the view's size,
 * falling back to its measured size when layout has not happened yet, and asks Glide for twice
 * that size. The isAnim flag only decides whether cross-fade transitions are added.
 */
package com.zalveno.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.bylshop.R;
import com.zalveno.tools.glide.GlideApp;

public class GlideUtils {
	public static RequestOptions options;
	public static RequestOptions optionsNoAnim;
	static {
		// Both option sets are configured identically; animation is added per request in
		// loadImage, not here.
		options = new RequestOptions()
				.placeholder(R.drawable.item_default_pic)
				.error(R.drawable.item_default_pic)
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		optionsNoAnim = new RequestOptions()
				.placeholder(R.drawable.item_default_pic)
				.error(R.drawable.item_default_pic)
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
	}

	private GlideUtils() {
		throw new IllegalStateException("GlideUtils...");
	}

	public static void loadImage(String url, ImageView imageView, boolean isAnim,RequestListener<Drawable> requestListener) {
		if (isAnim) {
			// getWidth is 0 before layout, so the measured size is used instead; the two can still
			// both be 0 for a view never measured.
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			if (width == 0) {
				width = imageView.getMeasuredWidth();
			}
			if (height == 0) {
				height = imageView.getMeasuredHeight();
			}

			// A 300 x 200 view requests a 600 x 400 image, decoded at double size for sharper
			// display.
			GlideApp.with(imageView).load(url).apply(options).override(width * 2, height * 2).transition(new DrawableTransitionOptions().crossFade
					(150)).listener(requestListener).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
		} else {
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			if (width == 0) {
				width = imageView.getMeasuredWidth();
			}
			if (height == 0) {
				height = imageView.getMeasuredHeight();
			}
			// Same size handling as the animated branch, but with no transition set.
			GlideApp.with(imageView).load(url).apply(optionsNoAnim).override(width * 2, height * 2).listener(requestListener).into
					(imageView);
		}


	}

}
