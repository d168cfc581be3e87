/*
 * A Runnable that sends one install-complete event to TongJi for the given package name, with an
 * empty last argument, using the context it keeps.
 */
package com.zalveno.receiver;

import android.content.Context;

import com.zalveno.utils.TongJi;

/**
 * Reports the installation of an added package, as the receiver reports an uninstallation.
 */
public class PackageAddedTask implements Runnable {
    private final Context context;
    private final String packageName;

    public PackageAddedTask(AppChangeReceiver receiver, Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        TongJi.onEvent(context, TongJi.EVENT_ID_INSTALL_APP_COMPLETE, packageName, "");
    }
}
