/*
 * Callbacks run on the main thread, from the receiver that AppManager.init registers; an update
 * produces only onPackageReplaced.
 */
package com.zalveno.appbase.app;

import android.content.Intent;

/**
 * Told by AppManager of each package added, removed or replaced, with the broadcast and the
 * package name.
 */
public interface PackageChangeListener {
    void onPackageAdded(Intent intent, String packageName);

    void onPackageRemoved(Intent intent, String packageName);

    void onPackageReplaced(Intent intent, String packageName);
}
