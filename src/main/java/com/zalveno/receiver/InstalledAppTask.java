/*
 * A Runnable that stores an AppInfo row for one package in the AppInfo table of the DlbDb held by
 * the Wellenia instance. The row is matched by package name.
 */
package com.zalveno.receiver;

import android.content.Context;

import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.data.AppInfo;

/**
 * Records an installed package in DlbDb's "AppInfo" table, once.
 */
public class InstalledAppTask implements Runnable {
    private final String packageName;

    public InstalledAppTask(AppChangeReceiver receiver, String packageName, Context context) {
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // The package name is passed as the bound argument of packageName=?, so it selects this
        // package's row.
        Wellenia.getInstance().getDlbDb().getTable("AppInfo")
                .upsert(new AppInfo(packageName), "packageName=?", new String[]{packageName});
    }
}
