/*
 * Turns every broadcast it receives into a start of the download service, choosing the start call
 * by API level.
 */
package com.zalveno.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalveno.download.service.DownloadService;

/**
 * Starts DownloadService when the wake-up alarm it set for a download waiting to retry goes off.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startDownloadService(context);
	}

	/**
	 * From API 26 the service is started as a foreground service; it enters the foreground in
	 * onCreate.
	 */
	static void startDownloadService(Context context) {
		Intent service = new Intent(context, DownloadService.class);
		// startForegroundService exists only from API 26, and a service started that way must call
		// startForeground soon after or the system reports an error.
		if (Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
	}
}
