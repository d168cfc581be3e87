/*
 * A mask child that shows one still image, centred, with a centre animation. It handles no keys
 * and is never shown by a key press; showing or hiding it does nothing extra. setStillImageUrl
 * loads the given URL with Glide into the one RecyclingNetworkImageView added in the constructor.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class ImageStill extends PlayMaskChildBase {

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.CENTER;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.CENTER;
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isShowByKey() {
		return false;
	}
	private RecyclingNetworkImageView imageView;
	private String imageUrl;

	public void setStillImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		try {
			int width = imageView.getWidth();
			int height = imageView.getHeight();

			RequestBuilder<Drawable> builder;
			// Once the view has a width, the image is decoded at the view's size; before layout
			// the width is 0, so the natural size is loaded.
			if (width>0) {
				// dontAnimate turns off Glide's fade-in, so the new still replaces the old one at
				// once.
				builder = Glide.with(getContext()).load(this.imageUrl).apply(new RequestOptions().dontAnimate().override(width, height));
			} else {
				builder = Glide.with(getContext()).load(this.imageUrl).apply(new RequestOptions().dontAnimate());
			}
			builder.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ImageStill(Context context) {
		super(context);
		imageView = new RecyclingNetworkImageView(context);
		addView(imageView);
	}

}
