/*
 * A static helper with no instances. One package receiver, registered by init, passes install,
 * removal and update broadcasts to a shared listener list. The other methods query the package
 * manager, the system properties and the cached update answer. init must run before register or
 * unregister, because the list is created there.
 */
package com.zalveno.appbase.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.download.DownloadStarter;
import com.zalveno.qdguanghan.data.DataManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Device facts the player checks before choosing its video surface; the installed apps, their
 * package changes and their updates for the app manager.
 */
public class AppManager {
    /**
     * Null until init runs; a second init replaces it with an empty list and registers another
     * receiver.
     */
    private static List<PackageChangeListener> listeners;

    private AppManager() {
    }

    /**
     * The system property of the key, read through the platform's hidden SystemProperties; "" when
     * it is not set or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the public SDK, so the class and its get(String) are
            // looked up by reflection; any failure there lands in the catch below.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Called once by the application: from then on the package broadcasts reach the registered
     * listeners. A package replaced by a newer version is told as replaced, not removed and added.
     */
    public static void init(Context context) {
        listeners = new ArrayList<PackageChangeListener>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getData().getSchemeSpecificPart();
                String action = intent.getAction();
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // Iterates over a copy, so a listener may unregister itself inside its callback
                // without breaking the loop.
                for (PackageChangeListener listener : new ArrayList<PackageChangeListener>(listeners)) {
                    if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                        listener.onPackageReplaced(intent, packageName);
                    } else if (replacing) {
                        continue;
                    } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                        listener.onPackageAdded(intent, packageName);
                    } else {
                        // The filter holds three actions, so only REMOVED reaches this branch.
                        listener.onPackageRemoved(intent, packageName);
                    }
                }
            }
        }, filter);
    }

    public static void register(PackageChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregister(PackageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The ApplicationInfo of each installed system app, or of each other app.
     */
    public static List getInstalledApps(Context context, boolean isSystem) {
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // Compares the flag test with isSystem: true keeps the apps with FLAG_SYSTEM,
            // including updated system apps, and false keeps the rest.
            if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == isSystem) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Hands the download of the package's update, from the batch update answer the main screen
     * keeps, to the download service; nothing happens for a package without one.
     */
    public static void installUpdate(Context context, String packageName) {
        // The answer is looked up with its class name as the key, so it must have been stored
        // before this runs.
        BatchCheckUpdateData data = (BatchCheckUpdateData) DataManager.getInstance().get(BatchCheckUpdateData.class.getName());
        for (BatchCheckUpdateData.UpdateItem item : data.getUpdateList()) {
            // Names match ignoring case, and every matching item starts its own download.
            if (item.getPackageName().equalsIgnoreCase(packageName)) {
                new DownloadStarter().start(context, item.getUrl(), 0);
            }
        }
    }
}
