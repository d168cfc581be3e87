/*
 * Compares the usable bytes of the external storage directory with a needed size, so callers can
 * refuse a download that won't fit.
 */
package com.zalveno.appbase.utils;

import android.os.Environment;

/**
 * Free space on the external storage, where downloads go by default.
 */
public class StorageUtils {
    /**
     * A size of -1 (unknown) always fits.
     */
    public static boolean hasEnoughSpace(long size) {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= size;
    }
}
