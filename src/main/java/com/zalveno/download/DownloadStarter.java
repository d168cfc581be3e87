/*
 * Queues one download by writing a pending row to the provider and then waking the service that
 * handles such rows.
 */
package com.zalveno.download;

import android.content.ContentValues;
import android.content.Context;

/**
 * Hands a download to DownloadService: adds a pending row for the URL to the downloads provider and
 * starts the service, which saves the file in the app's download directory. When the download ends
 * the service broadcasts Downloads.Impl.ACTION_DOWNLOAD_COMPLETED to the caller's package, with the
 * row's URI as data; the row's status and _data columns give the outcome and the file.
 */
public class DownloadStarter {

	/**
	 * No activity is started for requestCode: a caller that waits for that result hears the
	 * download's end instead, as AppDetailActivity does through AppDownloadService's progress.
	 */
	public void start(Context context, String url, int requestCode) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, url);
		// The destination decides the directory through StorageManager and whether the file
		// outlives its row.
		values.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_EXTERNAL);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE, context.getPackageName());
		// The row is inserted before the service starts, so the service finds it pending when it
		// runs.
		context.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
		DownloadReceiver.startDownloadService(context);
	}
}
