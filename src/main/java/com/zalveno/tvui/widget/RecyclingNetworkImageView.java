package com.zalveno.tvui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingImageView;

public class RecyclingNetworkImageView extends RecyclingImageView {

	private String imageUrl;

	int errorImageResId;

	int defaultImageResId;

	ImageLoadListener imageListener;

	private ForceCachedImageLoader.ImageContainer imageContainer;
	
	/**
	 * One loader is shared by every instance and built by the first view created.
	 */
	private static ForceCachedImageLoader imageLoader = null;
	
	private boolean smoothTransition = false;

	public RecyclingNetworkImageView(Context context) {
		super(context);
		initImageLoader(context);
	}

	public RecyclingNetworkImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initImageLoader(context);
	}
	
	private void showDefaultImage() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		}else{
			setImageBitmap(null);
		}
	}

	public RecyclingNetworkImageView(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initImageLoader(context);
	}
	
	public RecyclingNetworkImageView(Context context,
			AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initImageLoader(context);
	}

	/**
	 * Synchronized on the instance, so two views built at once on different threads can each see
	 * null.
	 */
	private synchronized void initImageLoader(Context context) {
		if(imageLoader == null){
			imageLoader = ImageReq.getImageLoader(context);
		}
	}

	
	public void loadImage(String url, ImageLoadListener requestListener){
		this.imageListener = requestListener;
		setImageUrl(url);
	}
	void loadImageIfNeeded(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();
		ImageView.ScaleType scaleType = getScaleType();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// Only load once the view has a size, or when both dimensions wrap their content.
		if (width != 0 || height != 0 || wrapWidth && wrapHeight) {
			// if the URL to be loaded in this view is empty,
            // cancel any old requests and clear the currently loaded image.  
			if (TextUtils.isEmpty(imageUrl)) {
				if (imageContainer != null) {
					imageContainer.cancel();
					imageContainer = null;
				}
				showDefaultImage();
				return;
			}
			if (imageContainer != null && imageContainer.getRequestUrl() != null) {
				if (imageContainer.getRequestUrl().equals(imageUrl)) {
					// if the request is from the same URL, return.
					return;
				} else {
					// if there is a pre-existing request, cancel it if it's fetching a different URL.
					imageContainer.cancel();
					// With smooth transition the old image stays shown until the new one arrives.
					if(!smoothTransition)
						showDefaultImage();
				}
			}

			// The pre-existing content of this view didn't match the current URL. Load the new image
			// from the network.
			int maxWidth = wrapWidth ? 0 : width;
			int maxHeight = wrapHeight ? 0 : height;

			imageContainer = imageLoader.loadImageWithScaleType(imageUrl,
					new NetworkImageListener(this, isInLayoutPass), maxWidth, maxHeight,
					scaleType);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * cancel the request when this view is detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (imageContainer != null) {
			// cancel the request
			imageContainer.cancel();
			// The image is cleared and the container dropped, so re-attaching reloads through
			// onLayout.
			setImageDrawable(null);
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout, but a matching URL already in flight returns early.
		loadImageIfNeeded(true); 
	}

	/**
	 * when enabled, the current image stays shown while an image from another URL is loading.
	 */
	public void setSmoothTransitionBetweenImages(boolean smoothTransition) {
		this.smoothTransition = smoothTransition;
	}

	public void setDefaultImageResId(int defaultImage) {
		this.defaultImageResId = defaultImage;
	}

	public void setErrorImageResId(int errorImage) {
		this.errorImageResId = errorImage;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
		// Loading waits for a size, so a URL set before layout is fetched in onLayout.
		loadImageIfNeeded(false);
	}
}
