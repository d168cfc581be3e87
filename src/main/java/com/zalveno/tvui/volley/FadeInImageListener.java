/*
 * Adapts ForceCachedImageLoader callbacks to two simpler hooks. A container that holds a drawable
 * becomes onResponse(Bitmap), and a Volley error becomes onErrorResponse(String). The bitmap hook
 * sets the image and then runs a short alpha fade.
 */
package com.zalveno.tvui.volley;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Puts the image that ImageReq loaded into an ImageView, fading it in; subclasses may change the
 * bitmap before passing it on, or act on an error.
 */
public class FadeInImageListener implements ForceCachedImageLoader.ImageListener {
    private final ImageView view;

    public FadeInImageListener(ImageView view) {
        this.view = view;
    }

    public void onResponse(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // The fade runs from fully transparent to opaque over 300 ms.
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }

    /**
     * Does nothing by default, so errors are dropped unless a subclass overrides this hook.
     */
    public void onErrorResponse(String error) {
    }

    /**
     * A request not yet answered from the cache delivers no bitmap; the image follows later.
     */
    @Override
    public void onResponse(ForceCachedImageLoader.ImageContainer container, boolean isImmediate) {
        if (container.getBitmapDrawable() != null) {
            Bitmap shared = container.getBitmapDrawable().getBitmap();
            // Hands on an immutable copy rather than the bitmap inside the cached drawable; copy
            // with false makes the copy non-mutable.
            onResponse(shared.copy(shared.getConfig(), false));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onErrorResponse(String.valueOf(error));
    }
}
