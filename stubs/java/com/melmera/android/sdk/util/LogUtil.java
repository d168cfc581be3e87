package com.melmera.android.sdk.util;

import android.util.Log;

import com.melmera.android.sdk.config.ServiceConfig;

/**
 * Stand-in for the melmera P2P SDK's log helper (the SDK's own class, absent from the tree):
 * debug lines go to the platform log while ServiceConfig.debugOn is set.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        if (ServiceConfig.debugOn) {
            Log.d(tag, msg);
        }
    }
}
