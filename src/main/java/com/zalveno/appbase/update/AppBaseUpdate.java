package com.zalveno.appbase.update;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.download.DownloadStarter;

/**
 * Checks for a newer version of the app and, when asked, hands its APK to the download service.
 */
public class AppBaseUpdate implements IAppBaseCallback {
    /**
     * True once an update's download has been started.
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
        return protocol.isSucceeded() && !TextUtils.isEmpty(protocol.getModel().getUrl());
    }

    /**
     * Starts the download of the newer version's APK.
     */
    public void startUpdate() {
        if (!hasUpdate())
            return;
        isDownloading = true;
        new DownloadStarter().start(context, protocol.getModel().getUrl(), 0);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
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
