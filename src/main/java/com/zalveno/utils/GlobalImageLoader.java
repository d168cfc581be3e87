/*
 * Holds one process-wide Volley ImageLoader, backed by a RequestQueue and a GlobalImageCache.
 * initialize builds these once, and getLoader returns null until initialize has run with a
 * non-null context.
 */
package com.zalveno.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class GlobalImageLoader {
    private static GlobalImageLoader sharedInstance = new GlobalImageLoader();
    private RequestQueue              requestQueue;
    private ImageLoader     loader;
    private boolean initialized = false;
    private ImageLoader.ImageCache imageCache;

    public static GlobalImageLoader instance() { return sharedInstance; }

    private GlobalImageLoader() {}

    /**
     * Drops the queue, cache and loader but leaves initialized set, so a later initialize does not
     * rebuild them and getLoader returns null from then on.
     */
    public void Finalize() {
        if (initialized) {
            loader = null;
            imageCache = null;
            requestQueue = null;
        }
    }

    public ImageLoader getLoader() { return loader;        }

    /**
     * Synchronized so that concurrent first calls build only one set of objects; every later call
     * is ignored.
     */
    public synchronized void initialize(Context context) {
        if (!initialized && context != null) {
            initialized = true;
            requestQueue = Volley.newRequestQueue(context);
            imageCache = new GlobalImageCache(this);

            loader = new ImageLoader(requestQueue, imageCache);
        }
    }
}
