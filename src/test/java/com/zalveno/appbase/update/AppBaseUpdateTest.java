/*
 * Exercises AppBaseUpdate with a CheckUpdate for the config bylshop against the BmtvServerRule
 * server at update.server.url. check() builds a fresh update, records the checked model through
 * the operation callback and waits for it. The first test shows an update is offered at the app's
 * default version and not once the installed versionCode is 2. The second starts the update's
 * download and shows that another download finishing leaves it downloading. It then runs
 * DownloadService and checks that the file name and MD5 reach onDownloaded, and that returning
 * true starts no activity.
 */
package com.zalveno.appbase.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;
import com.zalveno.download.Downloads;
import com.zalveno.download.service.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import appbase.server.StandIn;
import bmtv.server.BmtvServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBaseUpdateTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("update.server.url");
    /**
     * Set by onCheckResult and reset to null by check, so each wait sees only its own check's
     * result.
     */
    private IUpdateModel found;
    /**
     * Returned from onDownloaded; true tells AppBaseUpdate that the caller installs the file
     * itself.
     */
    private boolean installsItself;
    private String downloadedName;
    private String downloadedMd5;

    /**
     * Builds a new AppBaseUpdate and CheckUpdate on every call, so a second check reads the
     * versionCode set just before it.
     */
    private AppBaseUpdate check() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppBaseUpdate update = new AppBaseUpdate(app, new CheckUpdate(app, new IProtocolConfig() {
            @Override public String getConfigName() { return "bylshop"; }
            @Override public int getConfigVersion() { return 0; }
        }).setProductName("BylShop_" + app.getPackageName()));
        // Reset before the check so idleUntil does not pass at once on a model left by an earlier
        // call.
        found = null;
        update.setOnUpdateOperation(new AppBaseUpdate.OnAppBaseUpdateOperation() {
            @Override public void onCheckResult(IUpdateModel model) { found = model; }
            @Override public boolean isManualCheck() { return true; }
            @Override public boolean onDownloaded(String newName, String newMd5) {
                downloadedName = newName;
                downloadedMd5 = newMd5;
                return installsItself;
            }
        });
        update.check();
        StandIn.idleUntil(() -> found != null);
        return update;
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersion() throws Exception {
        AppBaseUpdate update = check();
        assertTrue(update.hasUpdate());
        // The expected string holds a literal backslash followed by n, not a line break.
        assertEquals("Faster pages.\\nNew flash sales.", found.getDescription());

        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode to 2 means the server's version is no longer newer, so
        // the next check finds no update and an empty description.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        update = check();
        assertFalse(update.hasUpdate());
        assertEquals("", found.getDescription());
    }

    @Test
    public void theUpdatesOwnDownloadEndGoesToAnAppThatInstallsItItself() throws Exception {
        installsItself = true;
        check().startUpdate();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();

        // A completed download for a different URL; its broadcast must not end the update's own
        // download.
        ContentValues other = new ContentValues();
        other.put(Downloads.Impl.COLUMN_URI, server.get().getUrl() + "apps/other.apk");
        other.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESS);
        app.sendBroadcast(new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETED,
                app.getContentResolver().insert(Downloads.Impl.CONTENT_URI, other)).setPackage(app.getPackageName()));
        // Delivers the broadcast to its receivers on the main looper before isDownloading is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppBaseUpdate.isDownloading);

        // Runs the service with the intent that startUpdate sent, so the update's own download
        // actually takes place.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        StandIn.idleUntil(() -> !AppBaseUpdate.isDownloading);
        assertEquals("bylshop-1.1.apk", new File(downloadedName).getName());
        // %032x pads the hex form of the digest to 32 digits, so an MD5 that begins with zero
        // bytes still matches.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                Files.readAllBytes(Paths.get("stubs/server/apps/bylshop-1.1.apk"))))), downloadedMd5);
        // No installer screen was started, because onDownloaded returned true.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
