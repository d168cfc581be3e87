/*
 * Centred, persistent mask child that shows a list of pictures in a SlideView. It passes 3000 to
 * startAutoScroll when shown and stops scrolling when hidden. The slide view is created in the
 * constructor, so onShow and onHide work before any images are set.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.ui.SlideView;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.List;

public class ImageSlides extends PlayMaskChildBase {

	private SlideView slideView;

	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		return false;
	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		return false;
	}

	@Override
	public void onShow() {
		slideView.startAutoScroll(3000);
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.CENTER;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.CENTER;
	}

	@Override
	public void onHide() {
		slideView.stopAutoScroll();
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	public void setImages(List<GetSaleDetailData.Content.Pic> images) {
		// A null list is ignored, and the previous adapter stays in place.
		if (images == null) {
			return;
		}
		// The adapter holds the given list itself, so getCount and getView read its current
		// contents.
		slideView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				// The item is just the position, not the picture.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RecyclingNetworkImageView button;
				// A recycled view is cast straight to RecyclingNetworkImageView, the only view
				// type this adapter creates, and only its URL is updated.
				if (convertView != null) {
					button = (RecyclingNetworkImageView) convertView;
				} else {
					button = new RecyclingNetworkImageView(getContext());
				}
				button.setImageUrl(images.get(position).getUrl());
				return button;
			}
		});
	}

	protected ImageSlides(Context context) {
		super(context);
		slideView = new SlideView(context, null);
		addView(slideView);
	}
}
