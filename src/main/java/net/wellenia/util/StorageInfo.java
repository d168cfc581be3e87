/*
 * Reads total and available byte counts of the data directory and the shared storage through a
 * fresh StatFs on each call. format turns each count into a two-decimal MB or GB string.
 */
package net.wellenia.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * The used and available space of the data partition and of the SD card (the shared storage), as
 * sizes such as "1.50GB".
 */
public class StorageInfo {

    public static String getDataUsedSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Used space is total minus available bytes, so blocks reserved for the system count as
        // used.
        return format(stat.getTotalBytes() - stat.getAvailableBytes());
    }

    public static String getDataAvailableSize() {
        return format(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    /**
     * The size of the SD card in bytes; 0 when none is mounted.
     */
    public static long getSdTotalSize() {
        // Only this method checks the mount state, and it answers 0 rather than a formatted
        // string.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static String getSdUsedSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return format(stat.getTotalBytes() - stat.getAvailableBytes());
    }

    public static String getSdAvailableSize() {
        return format(new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
    }

    /**
     * In GB from 1 GB up, else in MB, with two decimals.
     */
    private static String format(long bytes) {
        // 1L << 30 is 1073741824 bytes. So 1610612736 bytes gives 1.50GB, while 524288000 bytes
        // stays below the threshold and gives 500.00MB.
        if (bytes >= 1L << 30) {
            // Locale.US keeps the decimal separator a dot, whatever the device locale.
            return String.format(Locale.US, "%.2fGB", bytes / (double) (1L << 30));
        }
        return String.format(Locale.US, "%.2fMB", bytes / (double) (1L << 20));
    }
}
