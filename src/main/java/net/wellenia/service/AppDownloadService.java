/*
 * State is shared between binder calls and the main-thread observer. url and lastStatus are set by
 * isDownloaded and read by reportProgress, while listener is set by setListener and
 * removeListener. The order is setListener to start watching, then isDownloaded to pick the URL
 * and record its current status; changes are then reported until release unregisters the observer
 * and forgets the URL. Both lookups query the downloads provider for rows of that URL, newest id
 * first.
 */
package net.wellenia.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalveno.download.Downloads;
import com.zalveno.download.service.DownloadService;
import com.zalveno.installapksilence.InstallHelper;

import java.io.File;

/**
 * DownloadService's binder for the app screens. The download itself is a row that DownloadStarter
 * adds for the app's URL; this watches the row of the app last asked about in isDownloaded,
 * reports its progress to the listener on the main thread, and hands the file to Android's
 * installer (InstallHelper) once it has arrived.
 */
public class AppDownloadService extends IDownloadService.Stub {
	private final Context context;
	/**
	 * These fields are volatile because binder calls and the main-thread observer both read and
	 * write them.
	 */
	private volatile DownloadCallback listener;
	private volatile String url;
	/**
	 * The status last seen for the URL. Comparing against it lets a success or failure be acted on
	 * once, not on every change notification.
	 */
	private volatile int lastStatus;
	private ContentObserver observer;

	public AppDownloadService(Context context) {
		this.context = context;
	}

	/**
	 * Starts DownloadService; the extras, when given, go with the start.
	 */
	public static void start(Context context, Bundle extras) {
		Intent intent = new Intent(context, DownloadService.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}

	public static void bind(Context context, ServiceConnection connection) {
		context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void setListener(String packageName, DownloadCallback callback) {
		listener = callback;
		if (observer == null) {
			// Created once across calls, so a second setListener only swaps the callback. Its
			// handler runs on the main looper, so onChange and reportProgress run on the main
			// thread.
			observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
				@Override
				public void onChange(boolean selfChange) {
					reportProgress();
				}
			};
			// true also watches descendant URIs, so changes to individual download rows under
			// CONTENT_URI trigger the observer.
			context.getContentResolver().registerContentObserver(Downloads.Impl.CONTENT_URI, true, observer);
		}
	}

	@Override
	public void removeListener() {
		listener = null;
	}

	@Override
	public void cancelDownload(String packageName) {
		if (url != null) {
			// Deletes every row for the URL last passed to isDownloaded; packageName is not read.
			context.getContentResolver().delete(Downloads.Impl.CONTENT_URI, Downloads.Impl.COLUMN_URI + " = ?", new String[]{url});
		}
	}

	/**
	 * The tree's downloads keep no expansion file, so obbPath is not read.
	 */
	@Override
	public boolean installApp(String packageName, String obbPath) {
		// Null when no finished file exists; then nothing is installed and false is returned.
		File file = downloadedFile();
		if (file == null) {
			return false;
		}
		InstallHelper.install(context, file);
		return true;
	}

	@Override
	public boolean isDownloaded(String packageName, String url) {
		// Recorded before the lookups, because they read this field.
		this.url = url;
		long[] row = latestRow();
		// Set to 0 when no row exists. This is the baseline reportProgress compares against, so a
		// download that has already succeeded here is not installed again on the next change.
		lastStatus = row == null ? 0 : (int) row[0];
		return downloadedFile() != null;
	}

	@Override
	public void release() {
		listener = null;
		url = null;
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	/**
	 * The file (_data) of the latest successful download of the URL that is still there, null when
	 * there is none.
	 */
	private File downloadedFile() {
		Cursor cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[]{Downloads.Impl._DATA},
				Downloads.Impl.COLUMN_URI + " = ? AND " + Downloads.Impl.COLUMN_STATUS + " = ?",
				new String[]{String.valueOf(url), String.valueOf(Downloads.Impl.STATUS_SUCCESS)}, Downloads.Impl._ID + " DESC");
		// A null cursor counts as no file.
		if (cursor == null) {
			return null;
		}
		try {
			// Rows come newest first. An older successful row is used when the newer rows' files
			// are missing or are not regular files.
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					return new File(path);
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The status, current and total bytes of the latest download of the URL, null when there is
	 * none.
	 */
	private long[] latestRow() {
		Cursor cursor = context.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[]{Downloads.Impl.COLUMN_STATUS, Downloads.Impl.COLUMN_CURRENT_BYTES, Downloads.Impl.COLUMN_TOTAL_BYTES},
				Downloads.Impl.COLUMN_URI + " = ?", new String[]{String.valueOf(url)}, Downloads.Impl._ID + " DESC");
		if (cursor == null) {
			return null;
		}
		try {
			// Only the newest row, the one with the highest _ID, is read. Callers narrow its
			// status to int.
			return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)} : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs on the main thread after any change of the downloads. A download that has just
	 * succeeded is installed; one that has failed is reported as NETWORK_DISCONNECTED.
	 */
	private void reportProgress() {
		if (url == null) {
			return;
		}
		long[] row = latestRow();
		if (row == null) {
			return;
		}
		int status = (int) row[0];
		long current = row[1];
		long total = row[2];
		// When the status moves from running to success, changed is true once. Later notifications
		// with the same success status do nothing, so the install runs once per change of status.
		boolean changed = status != lastStatus;
		lastStatus = status;
		DownloadCallback callback = listener;
		if (Downloads.Impl.isStatusSuccess(status)) {
			if (changed) {
				if (callback != null) {
					callback.onProgress(100);
				}
				// installApp does not read its arguments, so nulls are passed.
				installApp(null, null);
			}
		} else if (Downloads.Impl.isStatusError(status)) {
			if (changed && callback != null) {
				callback.onProgress(DownloadCallback.NETWORK_DISCONNECTED);
			}
		} else if (total > 0 && callback != null) {
			// A download in progress reports on every change: 512 of 2048 bytes gives 25. The
			// multiplication is done in long, and a total of 0 sends nothing.
			callback.onProgress((int) (current * 100 / total));
		}
	}
}
