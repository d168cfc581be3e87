/*
 * Static holder that creates one ForceCachedImageLoader lazily and hands it out to every caller.
 * load is a shortcut that asks for the image with no size limit.
 */
package com.zalveno.tvui.volley;

import android.content.Context;

import com.zalveno.appbase.volley.VolleyClient;

/**
 * Loads images by URL through one shared ForceCachedImageLoader on the app's Volley queue.
 */
public class ImageReq {
    /**
     * Read and set only inside the synchronized getImageLoader, and once set it is never replaced.
     */
    private static ForceCachedImageLoader imageLoader;

    private ImageReq() {
    }

    /**
     * The loader that ImageReq and RecyclingNetworkImageView share, made on the first call.
     */
    public static synchronized ForceCachedImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            // Keeps the application context, so the long-lived loader never holds on to an
            // Activity.
            Context appContext = context.getApplicationContext();
            imageLoader = new ForceCachedImageLoader(appContext, VolleyClient.getInstance().getRequestQueue(appContext),
                    new ForceCachedImageLoader.LruBitmapDrawableCache(CacheConfig.getMaxCacheSize()));
        }
        return imageLoader;
    }

    /**
     * Must run on the main thread; the listener gets the image at its full size.
     */
    public static ForceCachedImageLoader.ImageContainer load(Context context, String url,
            ForceCachedImageLoader.ImageListener listener) {
        // A max width and height of 0 mean the image is not scaled down.
        return getImageLoader(context).loadImage(url, listener, 0, 0);
    }
}
