/*
 * Keeps an in-memory list of launchable apps and reports it to one AppChangeListener. loadApps
 * rebuilds the list from launcher and TV launcher queries. Afterwards, a receiver registered in
 * the constructor patches the same list package by package as broadcasts arrive, and reports each
 * change only while the listener says it is listening. setListener must come before loadApps,
 * which calls the listener without a null check.
 */
package net.wellenia.ui.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Loads the launchable apps (launcher and TV launcher entries) from Android's package manager and
 * tells its listener what was loaded; while the listener listens it also tells which apps a package
 * added, updated or removed.
 */
public class AppManager {
    /**
     * Orders apps by their labels as the locale sorts them.
     */
    public static final Comparator APP_COMPARATOR = new Comparator<AppItem>() {
        // The Collator takes the default locale once, when this comparator is created, so a later
        // locale change does not alter the order. Titles must not be null.
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppItem a, AppItem b) {
            return collator.compare(a.title.toString(), b.title.toString());
        }
    };

    private final Context context;
    /**
     * The loaded apps. loadApps replaces them, and the receiver removes and appends a package's
     * entries, so after changes the order is load order followed by later additions.
     */
    private final ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private AppChangeListener listener;
    /**
     * Remembered from the last loadApps, so apps queried for a later package broadcast follow the
     * same system-app choice. Before any load it is false.
     */
    private boolean includeSystem;

    /**
     * Listens to the package broadcasts through the given context for as long as it lives.
     */
    public AppManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Package broadcasts carry a package: URI, so without the data scheme the filter would
        // match none of them.
        context.registerReceiver(new PackageReceiver(), filter);
    }

    public void setListener(AppChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the apps now; the listener gets its own copy of the list. System apps are left out
     * unless includeSystem.
     */
    public void loadApps(Context context, boolean includeSystem) {
        this.includeSystem = includeSystem;
        // A null listener throws here, before apps is cleared.
        listener.onLoadStart();
        apps.clear();
        apps.addAll(queryApps(context, null));
        // A copy, so the listener can keep or change its list without touching apps.
        listener.onAppsLoaded(new ArrayList<AppItem>(apps));
        listener.onLoadFinish();
    }

    /**
     * The launchable apps of the package, or of every package when it is null, each component
     * once.
     */
    private ArrayList<AppItem> queryApps(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        ArrayList<ComponentName> components = new ArrayList<ComponentName>();
        // An app listed under both categories resolves to the same component twice, and the
        // components list keeps only the first.
        for (String category : new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            // setPackage(null) leaves the intent unrestricted, which is how a null packageName
            // queries every package.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(packageName);
            for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
                // FLAG_SYSTEM is read from the app that owns the activity, so every activity of a
                // system app is left out unless includeSystem is set.
                boolean system = (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                AppItem item = new AppItem(pm, info);
                if ((includeSystem || !system) && !components.contains(item.component)) {
                    components.add(item.component);
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Takes the package's apps out of the loaded list and returns them.
     */
    private ArrayList<AppItem> takeApps(String packageName) {
        ArrayList<AppItem> taken = new ArrayList<AppItem>();
        // Walking backwards keeps the indexes of entries not yet visited valid after remove, and
        // inserting at 0 restores their order in taken. For [a, p1, b, p2], where p1 and p2 belong
        // to the package, it returns [p1, p2] and leaves [a, b].
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).component.getPackageName().equals(packageName)) {
                taken.add(0, apps.remove(i));
            }
        }
        return taken;
    }

    /**
     * A package replaced by a newer version is removed and added again: the removal is ignored
     * and the addition tells its apps as updated.
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The data is the package: URI, and its scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // EXTRA_REPLACING is true on both the removal and the addition broadcast of an update.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // Read once, so the report follows one decision. The list itself is updated even when
            // nobody listens.
            boolean listening = listener != null && listener.isListening();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The removal half of an update is skipped, so the old entries stay until the
                // addition replaces them.
                if (!replacing) {
                    ArrayList<AppItem> removed = takeApps(packageName);
                    if (listening) {
                        listener.onAppsRemoved(removed);
                    }
                }
            } else {
                // The package's old entries go first, so an update or a repeated broadcast does
                // not duplicate them. The fresh entries are appended at the end, not sorted in.
                takeApps(packageName);
                ArrayList<AppItem> added = queryApps(context, packageName);
                apps.addAll(added);
                if (listening) {
                    if (replacing) {
                        listener.onAppsUpdated(added);
                    } else {
                        listener.onAppsAdded(added);
                    }
                }
            }
        }
    }
}
