/*
 * Static facade over the com.zalveno.appbase.log back end: v, d, i, w and e forward to the
 * singleton's level methods, and the longer names are aliases, with debug, log and print all
 * logging at debug level.
 */
package com.zalveno.appbase.utils;

import java.util.Map;

/**
 * Static logging calls of the library; they hand on to the com.zalveno.appbase.log back end.
 */
public class Log {
    /**
     * Fetched once when the class loads and shared by every call.
     */
    private static final com.zalveno.appbase.log.Log LOG = com.zalveno.appbase.log.Log.getInstance();

    public static void v(String tag, String msg) {
        LOG.logVerbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        LOG.logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        LOG.logInfo(tag, msg);
    }

    public static void w(String tag, String msg) {
        LOG.logWarn(tag, msg);
    }

    public static void e(String tag, String msg) {
        LOG.logError(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void printMap(String tag, Map<String, String> map) {
        // A null map logs nothing. Otherwise each entry becomes one debug line, key=value, in the
        // map's iteration order, and a null value prints as null.
        if (map == null)
            return;
        for (Map.Entry<String, String> entry : map.entrySet())
            d(tag, entry.getKey() + "=" + entry.getValue());
    }
}
