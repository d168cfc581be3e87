/*
 * Changes only the cache metadata of a successful parse. The decoded bitmap is kept as it is, and
 * the cache entry's expiry is pushed one week past the moment of parsing. Failed parses are
 * returned unchanged, so this override never writes an entry for them.
 */
package com.zalveno.tvui.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;

/**
 * An image request whose response is kept in the disk cache for a week, whatever cache headers
 * the server sends, so images load again without the network.
 */
public class ForceCachedImageRequest extends ImageRequest {
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is one week; the L suffix makes the sum long
     * arithmetic.
     */
    private static final long CACHE_TIME_MS = 7L * 24 * 60 * 60 * 1000;

    public ForceCachedImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        setShouldCache(true);
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> parsed = super.parseNetworkResponse(response);
        if (!parsed.isSuccess()) {
            return parsed;
        }
        // Keeps whatever header-derived fields the parser finds. When parseCacheHeaders returns
        // null, a fresh entry is built from the raw bytes and headers instead.
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        long now = System.currentTimeMillis();
        entry.softTtl = now + CACHE_TIME_MS;
        // With ttl equal to softTtl, Volley treats the entry as neither needing a refresh nor
        // expired for the whole week.
        entry.ttl = entry.softTtl;
        return Response.success(parsed.result, entry);
    }
}
