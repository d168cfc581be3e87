/*
 * Follows an accepted update to its end: AboutActivity's update button, the UpdateDialog's
 * positive button, DownloadService run by hand from the intent the app queued, and then the
 * installer intent. The rule serves both bylshop.server.url and update.server.url from one bmtv
 * server, so the version check and the apk both come from stubs/server.
 * AppBaseUpdate.isDownloading is the static flag both tests follow. It becomes true once the
 * update is accepted and false when the download ends, whether it succeeded or failed.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.zalveno.appbase.update.AppBaseUpdate;
import com.zalveno.bylshop.R;
import com.zalveno.download.service.DownloadService;
import com.zalveno.qdguanghan.ui.UpdateDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import bmtv.server.BmtvServerRule;

/**
 * The update accepted on the about screen: its file downloaded from the stand-in through
 * DownloadService, then Android's installer; a failed download gives the update button back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class UpdateDownloadTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url", "update.server.url");
    /**
     * Robolectric's application records the services and activities that were started, and the
     * tests read them back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The installer's file provider starts from this test's directories. */
    @Before
    public void forgetInstallerPaths() throws Exception {
        UserScreens.forgetInstallerPaths();
    }

    /** Opens the about screen, checks for the update and accepts it; the download service starts. */
    private void acceptUpdate() throws InterruptedException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The click checks the server for a newer version, and the dialog appears only when one is
        // offered.
        about.findViewById(R.id.id_bt_about_update).performClick();
        assertTrue(UserScreens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The flag is set as soon as the dialog is accepted, before anything has been downloaded.
        assertTrue(AppBaseUpdate.isDownloading);
    }

    private void runDownloadService() {
        // Robolectric does not run started services on its own. So the test takes the queued
        // intent, checks that it targets DownloadService, and drives create and onStartCommand
        // itself with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void acceptedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        acceptUpdate();
        runDownloadService();
        // The looper is run until the download has finished and the flag has cleared.
        assertTrue(UserScreens.idleUntil(() -> !AppBaseUpdate.isDownloading));

        // ACTION_VIEW with the apk MIME type hands the file to Android's package installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI under the installer authority, whose file name carries the offered
        // version, 1.1.
        assertEquals("content://com.zalveno.bylshop.installer/downloads/bylshop-1.1.apk", install.getData().toString());
        File apk = new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS + "/bylshop-1.1.apk");
        // The saved file must match the served apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/apps/bylshop-1.1.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadGivesAboutsUpdateButtonBack() throws Exception {
        acceptUpdate();
        // A second about screen, opened while the download is pending, has no click listener on
        // its button. The test then watches that button get its listener back.
        Button update = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.id_bt_about_update);
        assertFalse(update.hasOnClickListeners());

        // the download directory can't be made
        assertTrue(new File(app.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS).createNewFile());
        runDownloadService();
        assertTrue(UserScreens.idleUntil(update::hasOnClickListeners));
        // After the failure the button reads check_upgrade again, the flag has cleared, and no
        // installer was started.
        assertEquals(app.getString(R.string.check_upgrade), update.getText().toString());
        assertFalse(AppBaseUpdate.isDownloading);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
