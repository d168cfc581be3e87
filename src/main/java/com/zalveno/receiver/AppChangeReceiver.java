/*
 * Reacts to package removal and addition broadcasts, taking the package name from the data URI's
 * scheme-specific part, so "package:com.app" gives "com.app". Removal starts a PackageRemovedTask
 * thread and records an uninstallApp event through TongJi.onEvent. Addition starts
 * PackageAddedTask and, when AppSettings allows it, InstalledAppTask. Other actions do nothing.
 */
package com.zalveno.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalveno.qdguanghan.AppSettings;
import com.zalveno.utils.TongJi;

public class AppChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri data = intent.getData();
		String packgetName = data.getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			new Thread(new PackageRemovedTask(this, packgetName)).start();
			TongJi.onEvent(context, "uninstallApp" ,	packgetName, "");
		}else if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
			new Thread(new PackageAddedTask(this, context, packgetName)).start();
			if(AppSettings.getInstance().shouldRunInstallTask()){
				new Thread(new InstalledAppTask(this, packgetName, context)).start();
			}
		}
	}
}
