/*
 * Installed apps are simulated in Robolectric's ShadowPackageManager: install adds a launchable
 * package with a launcher intent filter, and broadcast sends ACTION_PACKAGE_* intents with a
 * "package:" URI, then idles the main looper so receivers and adapters react. AllAppActivity's
 * grid, AppManagerActivity's update and uninstall tabs, and the AppInfo records are then checked
 * against those changes. HomeDataKeeper, DataManager and the "bylshop.install.task" property
 * outlive a single test, so tearDown clears them after each test.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.bylshop.R;
import com.zalveno.download.Downloads;
import com.zalveno.download.service.DownloadService;
import com.zalveno.qdguanghan.data.AppInfo;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.LeftCatalog;
import com.zalveno.tvui.widget.FocusGridView;

import net.wellenia.ui.app.AppItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.w3c.dom.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import bmtv.server.BmtvServerRule;

/**
 * The installed apps: the grid of AllAppActivity, the tabs of AppManagerActivity and the records
 * the package receiver keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class InstalledAppsTest {
    /**
     * Each test gets its own BmtvServer; the app-manager test builds the download URL it expects
     * from this rule's URL.
     */
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /**
     * These singletons and the system property last beyond the Robolectric application of one
     * test, so without this cleanup, cached update data or recorded apps would leak into the next
     * test.
     */
    @After
    public void tearDown() {
        HomeDataKeeper.getInstance(RuntimeEnvironment.getApplication()).release();
        DataManager.getInstance().clear();
        System.clearProperty("bylshop.install.task");
    }

    /** Installs a launchable app in Robolectric's package manager. */
    private static void install(String packageName, String label, int versionCode) {
        // The label goes into nonLocalizedLabel, which the grid's alphabetical order relies on,
        // and versionCode is what the update tab compares with the offered version.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = packageName;
        // The activity is named package + ".Main", which is the component a click on the app is
        // expected to launch.
        main.name = packageName + ".Main";
        main.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = app;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        packageManager.addOrUpdateActivity(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this MAIN/LAUNCHER filter, a query for launchable apps would not find the
        // package, and it would not be listed.
        packageManager.addIntentFilterForActivity(new ComponentName(packageName, main.name), filter);
    }

    /** Sends the package broadcast Android sends and runs the main looper. */
    private static void broadcast(String action, String packageName, boolean replacing) {
        // Android sends package intents with a "package:" data URI and EXTRA_REPLACING set during
        // an update; the receiver reads both, so they are mirrored here.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Broadcast receivers run on the main looper, so idling it delivers the intent before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the package name of each grid item in adapter order, so assertions can check both
     * membership and position.
     */
    private static List<String> packages(FocusGridView grid) {
        List<String> packages = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            packages.add(((AppItem) grid.getAdapter().getItem(i)).component.getPackageName());
        }
        return packages;
    }

    @Test
    public void allAppsListsLaunchesAndFollowsInstalledAndRemovedApps() throws Exception {
        // Zebra is installed before Apple, so Apple coming first below shows sorting by label
        // rather than install order.
        install("com.example.zebra", "Zebra", 1);
        install("com.example.apple", "Apple", 1);
        // Only Apple gets an ADDED broadcast, so only Apple gets an AppInfo record, which is what
        // marks its cell as highlighted.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.apple", false);
        assertTrue(UserScreens.idleUntil(() -> recorded("com.example.apple")));
        AllAppActivity screen = Robolectric.buildActivity(AllAppActivity.class).setup().get();
        FocusGridView grid = screen.findViewById(R.id.all_app_gridV);
        List<String> listed = packages(grid);
        // With the app itself, sorted by label; the recorded one marked.
        assertEquals(3, listed.size());
        // The three listed apps are the two installed here and the app under test.
        int apple = listed.indexOf("com.example.apple");
        int zebra = listed.indexOf("com.example.zebra");
        assertTrue(listed.toString(), apple > -1 && apple < zebra);
        assertTrue(((AppItem) grid.getAdapter().getItem(apple)).isHighlighted());
        assertFalse(((AppItem) grid.getAdapter().getItem(zebra)).isHighlighted());

        // The click listener is set inside getView, so the returned cell can be clicked without
        // the grid laying it out.
        grid.getAdapter().getView(zebra, null, grid).performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.zebra", "com.example.zebra.Main"), launched.getComponent());
        // OK on the selected cell launches it too.
        grid.requestFocus();
        // The selection is set after the grid takes focus, so the center key below goes to the
        // selected cell.
        grid.setSelection(apple);
        // Selection changes post work to the main looper, which must run before the key event is
        // dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up event make one full press, as a remote sends them.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.apple", "com.example.apple.Main"), launched.getComponent());

        install("com.example.new", "New", 1);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new", false);
        // A newly added app goes to the front of the grid rather than into its sorted place.
        assertEquals("com.example.new", packages(grid).get(0));
        View added = grid.getAdapter().getView(0, null, grid);
        // The new cell is built fresh through getView, so its "new" marker shows the adapter's own
        // state.
        assertEquals(View.VISIBLE, added.findViewById(R.id.all_app_new).getVisibility());

        // A new version replaces Zebra: listed once, at the front.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.zebra", true);
        // Both broadcasts carry EXTRA_REPLACING as true, as in an upgrade, so Zebra moves to the
        // front while the count stays at 4: Zebra, Apple, New and the app under test.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.zebra", true);
        assertEquals("com.example.zebra", packages(grid).get(0));
        assertEquals(4, grid.getAdapter().getCount());

        // The package is deleted from the package manager before the broadcast, as on a real
        // uninstall, so the receiver no longer finds it there.
        shadowOf(screen.getPackageManager()).deletePackage("com.example.apple");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.apple", false);
        assertFalse(packages(grid).contains("com.example.apple"));
        // Removing Apple takes the count from 4 to 3.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void appManagerListsUpdatesAndAppsUninstallsAndShowsStorage() throws Exception {
        // The main screen, logging in, saves the stand-in's batch update answer (com.example.allowed,
        // version 3).
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is built only to trigger the batch update check, and the test waits until
        // DataManager holds the saved BatchCheckUpdateData.
        assertTrue(UserScreens.idleUntil(() -> DataManager.getInstance().get(BatchCheckUpdateData.class.getName()) != null));
        install("com.example.other", "Other", 1);
        // Version 2 is below the offered version 3, so "com.example.allowed" is the one app with
        // an update; "com.example.other" has none.
        install("com.example.allowed", "Allowed", 2);
        // With Robolectric's 4096-byte block size, 393216 available blocks make 393216 × 4096 =
        // 1610612736 bytes, and 1610612736 / 1024³ = 1.5, which the screen shows as "1.50GB".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1048576, 393216, 393216);

        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // The container holds the update tab as child 0 and the uninstall list as child 1, and
        // only the selected one is visible.
        ViewGroup tabs = screen.findViewById(R.id.app_manager_lv);
        // The update tab shows first, with the one app whose installed version is older.
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(1).getVisibility());
        assertEquals(1, screen.updateAdapter.getCount());
        assertEquals("com.example.allowed", ((ApplicationInfo) screen.updateAdapter.getItem(0)).packageName);
        // In the update tab, the list is the second child.
        ListView updates = (ListView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // The update action starts DownloadService and inserts a row in the download provider, and
        // both are checked below.
        updates.getAdapter().getView(0, null, updates).findViewById(R.id.app_manager_action).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Cursor row = screen.getContentResolver().query(Downloads.Impl.CONTENT_URI, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The download URI is the rule server's URL plus the APK path from the batch update
        // answer.
        assertEquals(server.get().getUrl() + "apps/allowed.apk", row.getString(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_URI)));
        // The cursor comes from a real content provider query, so it is closed once read.
        row.close();

        // The uninstall tab lists the installed apps, the one with an update first.
        ((LeftCatalog) screen.findViewById(R.id.app_manager_category)).setSelectedIndex(1);
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        ListView apps = (ListView) tabs.getChildAt(1);
        assertEquals(View.VISIBLE, apps.getVisibility());
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            listed.add(((ApplicationInfo) apps.getAdapter().getItem(i)).packageName);
        }
        // An app with a pending update is placed ahead of the others in the uninstall list.
        assertEquals("com.example.allowed", listed.get(0));
        assertTrue(listed.toString(), listed.contains("com.example.other"));
        int other = listed.indexOf("com.example.other");
        apps.getAdapter().getView(other, null, apps).findViewById(R.id.app_manager_action).performClick();
        // The uninstall goes through the system's ACTION_DELETE screen for the package's URI, and
        // Robolectric only records the intent, so the package stays installed.
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.other", uninstall.getDataString());
        install("com.example.later", "Later", 1);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.later", false);
        // One ADDED broadcast grows the uninstall list by exactly one item.
        assertEquals(listed.size() + 1, apps.getAdapter().getCount());
        // Replaced by the offered version, the app has no update left.
        install("com.example.allowed", "Allowed", 3);
        // After the replacement, the installed version 3 equals the offered version, so nothing is
        // left in the update tab.
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.allowed", false);
        assertEquals(0, screen.updateAdapter.getCount());

        // 393216 free blocks of 4096 bytes.
        assertEquals("1.50GB", ((TextView) screen.findViewById(R.id.data_availablesize)).getText().toString());
    }

    /** Those screens open from other apps, and the app sees the launchable apps it lists. */
    @Test
    public void manifestExportsTheScreensNoMenuOpensAndQueriesLaunchableApps() throws Exception {
        // For each of the four activities, exported is read from the manifest Robolectric loads.
        for (Class<?> screen : new Class<?>[]{AllAppActivity.class, AppManagerActivity.class, CatalogActivity.class,
                HistoryAndFavoriteActivity.class}) {
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), screen);
            assertTrue(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        }
        // The source manifest is read from the module root as plain XML, without a namespace-aware
        // parser, so the XPath matches attributes through name()='android:name' rather than a
        // namespace prefix.
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
        // evaluate returns the count as a string, so the check demands exactly one queries intent
        // that has both MAIN and LAUNCHER.
        assertEquals("1", XPathFactory.newInstance().newXPath().evaluate("count(/manifest/queries/intent["
                + "action/@*[name()='android:name']='android.intent.action.MAIN' and "
                + "category/@*[name()='android:name']='android.intent.category.LAUNCHER'])", manifest));
    }

    /**
     * Scans every AppInfo record for the package name and returns false when none matches,
     * including when there are no records.
     */
    private static boolean recorded(String packageName) {
        for (Object app : AppInfo.queryAll()) {
            if (((AppInfo) app).getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void receiverRecordsAnAddedPackageWhenAllowedAndForgetsARemovedOne() throws Exception {
        // The property is read when each broadcast arrives, so setting it to "false" around the
        // first one keeps "com.example.unrecorded" from being recorded.
        System.setProperty("bylshop.install.task", "false");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.unrecorded", false);
        System.setProperty("bylshop.install.task", "true");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.added", false);
        assertTrue(UserScreens.idleUntil(() -> recorded("com.example.added")));
        // This is checked only after "com.example.added" has been recorded, so the earlier
        // broadcast has had as much time to be recorded and still was not.
        assertFalse(recorded("com.example.unrecorded"));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.added", false);
        // Records are removed asynchronously as well, so the test waits for the record to go away.
        assertTrue(UserScreens.idleUntil(() -> !recorded("com.example.added")));
    }
}
