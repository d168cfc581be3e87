package com.zalveno.installapksilence;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class InstallHelper {
    /**
     * The app's file provider (manifest), which shares the download directories with the installer.
     */
    private static final String fileAuthoritySuffix = ".installer";

    private final String logTag = "InstallHelper";

    /**
     * Hands a downloaded APK to Android's package installer. From Android 7 a file URI may not leave
     * the app, so the file goes through the app's file provider.
     */
    public static void install(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + fileAuthoritySuffix, apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Logs the outcome only; return code 1 counts as success and every other code as failure.
     */
    private class PackageInstallObserver extends IPackageInstallObserver.Stub {

        public void packageInstalled(String packageName, int returnCode) {
            if (returnCode == 1) {
                Log.w(logTag, "silence install successed");
            } else {
                Log.w(logTag, "silence install fail");
            }

        }
    }
}
