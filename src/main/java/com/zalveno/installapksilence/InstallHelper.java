package com.zalveno.installapksilence;

import android.content.pm.IPackageInstallObserver;
import android.util.Log;

public class InstallHelper {
    private final String logTag = "InstallHelper";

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
