/*
 * Holds only a static sizing rule, and the private constructor keeps it from being instantiated.
 */
package com.zalveno.tvui.volley;

/**
 * Sizes of the image memory caches.
 */
public class CacheConfig {

    private CacheConfig() {
    }

    /**
     * An eighth of the heap the process may use, in bytes.
     */
    public static int getMaxCacheSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }
}
