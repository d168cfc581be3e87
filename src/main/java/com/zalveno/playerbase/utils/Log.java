/*
 * Forwards debug and info messages to the app library's logger; debug is just another name for d.
 */
package com.zalveno.playerbase.utils;

/**
 * Static logging calls of the player; they hand on to the library's log.
 */
public class Log {
    public static void d(String tag, String msg) {
        com.zalveno.appbase.utils.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.zalveno.appbase.utils.Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
