package com.melmera.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the melmera P2P SDK's network helper (the SDK's own class, absent from the tree),
 * written from SDKInterface, which passes the network type to the core.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The ConnectivityManager type of the connected network, -1 when there is none.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
