/*
 * Runs a self-update. check runs CheckUpdate with this object as its callback, and a succeeded
 * answer with a non-empty APK URL counts as an update. startUpdate registers a completion receiver
 * and then hands the URL to DownloadStarter. The receiver matches the completed row by URL, clears
 * isDownloading, tells the app's screens, and passes the file and its MD5 to the operation or, if
 * the operation declines, to InstallHelper. The operation is read when each callback arrives.
 */
package com.zalveno.appbase.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.download.DownloadStarter;
import com.zalveno.download.Downloads;
import com.zalveno.installapksilence.InstallHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks for a newer version of the app and, when asked, hands its APK to the download service.
 * When the download ends, isDownloading is reset and the screens hear DOWNLOAD_BROADCAST; a
 * downloaded file goes to onDownloaded and, unless the app installs it itself, to Android's
 * package installer.
 */
public class AppBaseUpdate implements IAppBaseCallback {
    /**
     * True from the start of an update's download until it ends.
     */
    public static boolean isDownloading = false;

    /**
     * What the app does with the check and its outcome.
     */
    public interface OnAppBaseUpdateOperation {
        /**
         * The result of a check: called when a newer version exists, and for a manual check also
         * when none does.
         */
        void onCheckResult(IUpdateModel model);

        /**
         * A check the user started, whose result is shown even when no update exists.
         */
        boolean isManualCheck();

        /**
         * The downloaded file of the update with its MD5; true when the app installs it itself.
         */
        boolean onDownloaded(String newName, String newMd5);
    }

    private final Context context;
    private final CheckUpdate protocol;
    /**
     * May stay null; check results are then dropped, and a finished download goes straight to
     * InstallHelper.
     */
    private OnAppBaseUpdateOperation operation;

    public AppBaseUpdate(Context context, CheckUpdate protocol) {
        this.context = context;
        this.protocol = protocol;
    }

    public void setOnUpdateOperation(OnAppBaseUpdateOperation operation) {
        this.operation = operation;
    }

    public void check() {
        protocol.execute(new AppBaseHandler(this));
    }

    public boolean hasUpdate() {
        // Both tests are needed: a failed request leaves the initial "" url, and a succeeded one
        // carries "" when the installed version is the latest.
        return protocol.isSucceeded() && !TextUtils.isEmpty(protocol.getModel().getUrl());
    }

    /**
     * Starts the download of the newer version's APK.
     */
    public void startUpdate() {
        // With no checked update there is no URL, so nothing is registered and isDownloading keeps
        // its value.
        if (!hasUpdate())
            return;
        isDownloading = true;
        IntentFilter filter = new IntentFilter(Downloads.Impl.ACTION_DOWNLOAD_COMPLETED);
        // the broadcast's data is the download's row
        filter.addDataScheme("content");
        DownloadEndReceiver receiver = new DownloadEndReceiver(protocol.getModel().getUrl());
        // From API 33 the receiver can be flagged not exported, so only this app's broadcasts
        // reach it; DownloadInfo sends the completion broadcast to the download's notification
        // package.
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        // The receiver is registered before the download starts, so an early completion is not
        // missed.
        new DownloadStarter().start(context, protocol.getModel().getUrl(), 0);
    }

    /**
     * Hears the end of the download of its URL; the ends of other downloads pass by.
     */
    private class DownloadEndReceiver extends BroadcastReceiver {
        private final String url;

        DownloadEndReceiver(String url) {
            this.url = url;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's data is the completed row's content URI. The projection order (source
            // URL, status, file path) is what the indexes 0, 1 and 2 below rely on.
            Cursor cursor = context.getContentResolver().query(intent.getData(),
                    new String[]{Downloads.Impl.COLUMN_URI, Downloads.Impl.COLUMN_STATUS, Downloads.Impl._DATA}, null, null, null);
            if (cursor == null) {
                return;
            }
            try {
                // An empty result or another download's URL leaves this receiver registered,
                // waiting for its own download.
                if (!cursor.moveToFirst() || !url.equals(cursor.getString(0))) {
                    return;
                }
                // Unregistered on the first matching row, whether the download succeeded or
                // failed, so each startUpdate gets one outcome.
                context.unregisterReceiver(this);
                isDownloading = false;
                context.sendBroadcast(new Intent("com.example.DOWNLOAD_BROADCAST")
                        .putExtra("DownloadStatusReceiver", false).setPackage(context.getPackageName()));
                if (Downloads.Impl.isStatusSuccess(cursor.getInt(1))) {
                    File file = new File(cursor.getString(2));
                    // md5 is null when the file can't be read. A true from onDownloaded means the
                    // app installs the file itself, so InstallHelper is skipped.
                    if (operation == null || !operation.onDownloaded(file.getPath(), md5(file))) {
                        InstallHelper.install(context, file);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The MD5 of the file in hex, null when it can't be read.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits; a digest
            // starting with byte 0x00 would otherwise print only 30.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // An automatic check stays silent when there is no update, while a manual one reports the
        // model either way, with url "" meaning none. Failed checks report nothing, even manual
        // ones.
        if (operation != null && (hasUpdate() || operation.isManualCheck()))
            operation.onCheckResult(this.protocol.getModel());
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
    }
}
