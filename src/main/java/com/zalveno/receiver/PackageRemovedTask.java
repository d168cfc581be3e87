/*
 * A Runnable that deletes the AppInfo rows whose packageName column equals the given package,
 * through the Wellenia instance's DlbDb.
 */
package com.zalveno.receiver;

import com.zalveno.qdguanghan.activity.Wellenia;

/**
 * Takes a removed package out of DlbDb's "AppInfo" table.
 */
public class PackageRemovedTask implements Runnable {
    private final String packageName;

    public PackageRemovedTask(AppChangeReceiver receiver, String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // The name goes in as a bound argument, not into the selection text.
        Wellenia.getInstance().getDlbDb().getTable("AppInfo").delete2("packageName=?", new String[]{packageName});
    }
}
