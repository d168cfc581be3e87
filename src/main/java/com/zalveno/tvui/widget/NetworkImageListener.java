/*
 * Passes ForceCachedImageLoader replies to one RecyclingNetworkImageView. It reads the view's
 * package-visible errorImageResId, defaultImageResId and imageListener only when a reply arrives,
 * so changes made to the view after the request still take effect. A resource id of 0 means there
 * is no such image, and the view's current picture is then left as it is. The listener hears of
 * success only when a drawable was set, and of failure only through onErrorResponse.
 */
package com.zalveno.tvui.widget;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.zalveno.tvui.volley.ForceCachedImageLoader;

/**
 * Puts a loaded image, or the error or default image, into a RecyclingNetworkImageView. An image
 * delivered at once during a layout pass is posted, so the view does not ask for a layout inside
 * its own layout.
 */
class NetworkImageListener implements ForceCachedImageLoader.ImageListener {
    private final RecyclingNetworkImageView view;
    /**
     * Set once for this listener. Only an immediate reply is deferred because of it; a later reply
     * is applied straight away.
     */
    private final boolean isInLayoutPass;

    NetworkImageListener(RecyclingNetworkImageView view, boolean isInLayoutPass) {
        this.view = view;
        this.isInLayoutPass = isInLayoutPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (view.errorImageResId != 0) {
            view.setImageResource(view.errorImageResId);
        }
        if (view.imageListener != null) {
            view.imageListener.onImageLoaded(view, false);
        }
    }

    @Override
    public void onResponse(final ForceCachedImageLoader.ImageContainer container, boolean isImmediate) {
        if (isImmediate && isInLayoutPass) {
            // The posted rerun passes isImmediate as false, so on the next turn of the view's
            // message queue it sets the image instead of posting again.
            view.post(() -> onResponse(container, false));
            return;
        }
        BitmapDrawable drawable = container.getBitmapDrawable();
        if (drawable != null) {
            view.setImageDrawable(drawable);
            if (view.imageListener != null) {
                view.imageListener.onImageLoaded(view, true);
            }
        } else if (view.defaultImageResId != 0) {
            view.setImageResource(view.defaultImageResId);
        }
    }
}
