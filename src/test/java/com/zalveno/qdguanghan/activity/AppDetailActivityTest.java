/*
 * Covers AppDetailActivity against a BmtvServerRule at bylshop.server.url: loading the detail,
 * downloading through DownloadService to the installer, opening an installed app, and the error
 * toasts. @Before builds one DownloadService and registers its binder for binding, so the screen's
 * connection and the test's startCommand calls reach the same instance. Tests follow the button
 * text through the free-download, downloading, install and open states. assertInstallerGets checks
 * the installer's VIEW intent and content URI and compares the file on disk with
 * BmtvServer.appFile.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.download.service.DownloadService;
import com.zalveno.qdguanghan.browser.js.DLBTerm;
import com.zalveno.qdguanghan.page.ScreenShotPage;
import com.zalveno.qdguanghan.page.item.PageItemFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import bmtv.server.BmtvServer;
import bmtv.server.BmtvServerRule;

/**
 * The app detail screen that the web page's DLG_Term bridge opens: the stand-in's app, its download
 * through DownloadService to Android's installer, an installed app opened, an unknown app refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppDetailActivityTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /**
     * The Robolectric application, shared by the screens, the service and the shadows the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DownloadService> downloads;

    /**
     * The screen binds DownloadService; Robolectric hands it the binder of one running service. The
     * installer's file provider starts from this test's directories.
     */
    @Before
    public void runDownloadService() throws Exception {
        UserScreens.forgetInstallerPaths();
        downloads = Robolectric.buildService(DownloadService.class).create();
        ComponentName name = new ComponentName(app, DownloadService.class);
        // From here on, binding to this component connects to this one service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, downloads.get().onBind(new Intent()));
    }

    @Test
    public void webPageOpensTheAppWhichDownloadsToTheInstaller() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GetContentListData.Content page = new GetContentListData.Content();
        page.setContentType(ContentBase.ContentType.URL);
        page.setLinkUrl(server.get().getUrl() + "pages/store.html");
        PageItemFactory.getInstance().createPageItem(page, home).play();
        LinkActivity link = UserScreens.next(home, LinkActivity.class);
        // Taken from the link screen's WebView so the test can call openAppDetail as the page's
        // JavaScript would.
        DLBTerm term = (DLBTerm) shadowOf((WebView) link.findViewById(R.id.activity_link_myBrowser)).getJavascriptInterface("DLG_Term");
        term.openAppDetail("app1");
        AppDetailActivity detail = UserScreens.next(link, AppDetailActivity.class);

        TextView button = detail.findViewById(R.id.app_detail_download_btn);
        // The button reads free for download only once the detail has loaded, so the texts below
        // are checked after this wait.
        assertTrue(UserScreens.idleUntil(() -> detail.getString(R.string.free_for_download).equals(button.getText().toString())));
        assertEquals("Tank Battle", text(detail, R.id.app_detail_title_tv));
        // Size, version and description are shown behind fixed labels, so the whole label and
        // value strings are compared.
        assertEquals("大小： 12.3MB", text(detail, R.id.app_detail_size_tv));
        assertEquals("版本： 2.1", text(detail, R.id.app_detail_version_tv));
        assertEquals("简介： Two tanks, one maze.Play with a friend.", text(detail, R.id.app_detail_describe_tv));
        ScreenShotPage screenshots = detail.findViewById(R.id.app_detail_screenshots_view);
        assertEquals(View.VISIBLE, screenshots.getVisibility());
        // Four screenshots fill the inner layout of the ScreenShotPage.
        assertEquals(4, screenshots.getWin8().getChildCount());
        // The recommend view's first child holds the three recommended apps; the first one is
        // Chess Club.
        ViewGroup recommends = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.recommend)).getChildAt(0);
        assertEquals(3, recommends.getChildCount());
        assertEquals("Chess Club", ((TextView) recommends.getChildAt(0).findViewById(R.id.retitle)).getText().toString());

        button.performClick();
        // The text changes on the click itself, before the service has run.
        assertEquals(detail.getString(R.string.downloading), button.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Hands the intent the screen started to the same service the screen is bound to, so the
        // download runs here.
        downloads.withIntent(started).startCommand(0, 1);
        assertInstallerGets("com.example.tank");
        // 100 and 100% show that the screen followed the service's progress to the end.
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.app_detail_download_progressBar)).getProgress());
        assertEquals("100%", text(detail, R.id.app_detail_percent_tv));
        // The app is not installed yet: the button offers the file to the installer again.
        assertEquals(detail.getString(R.string.install_app), button.getText().toString());
        button.performClick();
        assertInstallerGets("com.example.tank");

        // A later visit finds the file there and hands it to the installer again.
        open("app1", R.string.install_app).findViewById(R.id.app_detail_download_btn).performClick();
        assertInstallerGets("com.example.tank");

        PackageInfo tank = new PackageInfo();
        tank.packageName = "com.example.tank";
        // Installing the package and broadcasting ACTION_PACKAGE_ADDED must switch the still-open
        // screen's button to open_app.
        shadowOf(app.getPackageManager()).installPackage(tank);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tank")));
        assertTrue(UserScreens.idleUntil(() -> detail.getString(R.string.open_app).equals(button.getText().toString())));
    }

    @Test
    public void installedAppShowsAsInstalledAndOpens() throws Exception {
        ComponentName main = new ComponentName("com.example.chess", "com.example.chess.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, launcher);
        // With checkActivities on, starting an activity that cannot be resolved fails, so the
        // launch below must match the launcher activity registered above.
        shadowOf(app).checkActivities(true);
        // The detail of app2 names the chess package, so its button opens the app instead of
        // downloading it.
        AppDetailActivity detail = open("app2", R.string.open_app);
        detail.findViewById(R.id.app_detail_download_btn).performClick();
        assertEquals(main, shadowOf(detail).getNextStartedActivity().getComponent());
    }

    @Test
    public void unknownAppAndMissingFileShowTheirErrors() throws Exception {
        // The server has no content named nothing: the screen must show the request-failed toast
        // and finish itself.
        AppDetailActivity unknown = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("contentid", "nothing")).setup().get();
        assertTrue(UserScreens.idleUntil(unknown::isFinishing));
        assertEquals("网络请求失败，请检测网络！", ShadowToast.getTextOfLatestToast());

        // The file of app4 cannot be downloaded, so the connection-interrupted toast appears and
        // the button returns to free for download.
        AppDetailActivity detail = open("app4", R.string.free_for_download);
        TextView button = detail.findViewById(R.id.app_detail_download_btn);
        button.performClick();
        downloads.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertTrue(UserScreens.idleUntil(() -> "网络连接中断，请检测网络！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(detail.getString(R.string.free_for_download), button.getText().toString());
    }

    @Test
    public void aDownloadStartedAfterTheScreenWasStoppedShowsItsProgress() throws Exception {
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("contentid", "app1")).setup();
        AppDetailActivity detail = controller.get();
        TextView button = detail.findViewById(R.id.app_detail_download_btn);
        assertTrue(UserScreens.idleUntil(() -> detail.getString(R.string.free_for_download).equals(button.getText().toString())));
        // The user leaves the screen and comes back before starting the download.
        controller.pause().stop().restart().start().resume();
        button.performClick();
        downloads.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertInstallerGets("com.example.tank");
        assertEquals("100%", text(detail, R.id.app_detail_percent_tv));
        assertEquals(detail.getString(R.string.install_app), button.getText().toString());
    }

    @Test
    public void aDetailShownBeforeTheServiceConnectsStillDownloadsToTheInstaller() throws Exception {
        // The service connects only after the detail has arrived.
        ComponentName name = new ComponentName(app, DownloadService.class);
        // An unbindable component makes bindService fail, so the screen gets no connection until
        // the test calls onServiceConnected itself.
        shadowOf(app).declareComponentUnbindable(name);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("contentid", "app1")).setup().get();
        TextView title = detail.findViewById(R.id.app_detail_title_tv);
        assertTrue(UserScreens.idleUntil(() -> "Tank Battle".equals(title.getText().toString())));
        // Connects the service by hand only after the title is shown, giving the late connection
        // this test is about.
        detail.serviceConnection.onServiceConnected(name, downloads.get().onBind(new Intent()));
        TextView button = detail.findViewById(R.id.app_detail_download_btn);
        // The button still reaches free for download after the late connection, and the download
        // below must work the same.
        assertTrue(UserScreens.idleUntil(() -> detail.getString(R.string.free_for_download).equals(button.getText().toString())));
        button.performClick();
        downloads.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        assertInstallerGets("com.example.tank");
        assertEquals(detail.getString(R.string.install_app), button.getText().toString());
    }

    /** Opens the app's detail as its callers start it, once its button reads the text. */
    private static AppDetailActivity open(String contentId, int buttonText) throws InterruptedException {
        // Starts the screen with the contentid extra, as its callers do.
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("contentid", contentId)).setup().get();
        TextView button = detail.findViewById(R.id.app_detail_download_btn);
        // Waits for the given button text; assertTrue fails if idleUntil gives up.
        assertTrue(UserScreens.idleUntil(() -> detail.getString(buttonText).equals(button.getText().toString())));
        return detail;
    }

    /**
     * Waits for the installer's intent, which names the app's downloaded file through InstallHelper's
     * file provider, and reads the file on disk.
     */
    private void assertInstallerGets(String packageName) throws Exception {
        // peek leaves the intent in place and get then takes it, so each call checks a new start
        // of the installer.
        assertTrue(UserScreens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The URI is made of the file provider's authority, the downloads path and the package
        // name followed by .apk.
        assertEquals("content://com.zalveno.bylshop.installer/downloads/" + packageName + ".apk", installer.getData().toString());
        // The file itself lies in the app's external files Download directory under the same name.
        File apk = new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS + "/" + packageName + ".apk");
        assertArrayEquals(BmtvServer.appFile(packageName), Files.readAllBytes(apk.toPath()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
