/*
 * Downloads a URL through Volley and, when the body arrives, writes it into the CocosImageCache
 * cache directory under a name derived from the URL, then reports the result to a ListenerEx.
 * parseNetworkResponse keeps the headers and hands the raw bytes on. deliverResponse copies them
 * to the file, marks the URL done and calls onSuccess; every other outcome ends in onError. A
 * static map shared by all instances holds each cacheKey from construction until a success or
 * failure is delivered.
 */
package com.zalveno.tools.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.appbase.utils.Log;
import com.zalveno.cocos.CocosImageCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileStreamRequest extends Request<byte[]> {

    /**
     * Headers of the parsed network response; null until parseNetworkResponse has run.
     */
    public Map<String, String> responseHeaders;
    private String url;
    private String cacheKey;
    private int lastReadCount;
    /**
     * Keyed by cacheKey with the URL as value; a second request with the same key replaces the
     * entry, and the first of them to finish removes it.
     */
    private static Map<String, String> pendingUrls = new HashMap<>();
    private final ListenerEx listener;

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        responseHeaders = response.headers;
        return Response.success(
                response.data,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Stays false for a null body, a byte count mismatch or any exception, which sends control
        // to the onError call below.
        boolean hasListened = false;
        if (response != null) {
            try {
                String fileNameCache = CocosImageCache.getFileName(url);
                Log.debug("", "cache file name:" + fileNameCache);
                try {
                    long length = response.length;
                    InputStream is = new ByteArrayInputStream(response);
                    String cacheDirPath = CocosImageCache.getInstance().getCacheDirPath();
                    File cacheFile = new File(cacheDirPath, fileNameCache);
                    long total = 0;
                    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(cacheFile));
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks: a 2500-byte body is read as 1024, 1024 and 452
                    // bytes, then read returns -1 and the loop ends with total 2500.
                    while ((lastReadCount = is.read(buf)) != -1) {
                        total += lastReadCount;
                        fos.write(buf, 0, lastReadCount);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                    Log.debug("", "total:" + total + " length:" + length);
                    // The ok file and onSuccess happen only when the written count matches the
                    // body length.
                    if (total == length) {
                        // create ok file.
                        CocosImageCache.getInstance().createOkFile(url);
                        if (listener != null) {
                            // Passes the name from getFileName, which is relative to the cache
                            // directory, not the full path of cacheFile.
                            this.listener.onSuccess(fileNameCache, cacheKey);
                        }
                        pendingUrls.remove(cacheKey);
                        hasListened = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                Log.error("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                ex.printStackTrace();
            }
        }
        if (!hasListened && this.listener != null) {
            pendingUrls.remove(cacheKey);
            // The listener gets a new, empty VolleyError, so the cause of the failure is not
            // passed on.
            this.listener.onError(new VolleyError());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        pendingUrls.remove(cacheKey);
        if (this.listener != null) {
            this.listener.onError(new VolleyError());
        }
    }

    public FileStreamRequest(String url, String cacheKey, ListenerEx listener) {
        // The error listener does nothing, so failures reach the caller only through the
        // deliverError override.
        super(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        });
        this.url = url;
        this.cacheKey = cacheKey;
        // Volley's own response cache is off; the body is kept only as the file written in
        // deliverResponse.
        setShouldCache(false);
        this.listener = listener;
        pendingUrls.put(this.cacheKey, url);
    }

    /**
     * Notified when the downloaded file has been saved to the cache, or when the download fails.
     */
    public interface ListenerEx {
        void onSuccess(String filePath, String cacheKey);

        void onError(VolleyError error);
    }
}
