/*
 * Mirrors one downloads-provider row. Reader copies a cursor's current row into the public fields.
 * startDownloadIfReady starts at most one DownloadThread, which opens the HTTP connection and
 * writes the body into the destination directory. The thread records progress about once a second
 * and ends by writing the final status, error text and timestamp to the row. A lost connection
 * waits to retry until five failures are counted, and each completed outcome is broadcast to the
 * notification package.
 */
package com.zalveno.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.download.tools.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One row of the downloads provider as DownloadService keeps it in memory. A download that is ready
 * runs on its own thread, which writes its progress and outcome back to the row.
 */
public class DownloadInfo {

	private static final String logTag = "DownloadInfo";
	/** A download that loses its connection is tried again this many times before it fails. */
	private static final int maxRetries = 5;
	/**
	 * Serves both as the wait before a retry and, cast to int as 30000, as the connect and read
	 * timeouts.
	 */
	private static final long retryDelay = 30 * 1000L;
	/**
	 * Progress is written to the row at most once a second, not after every 4096-byte chunk.
	 */
	private static final long progressInterval = 1000L;

	public long id;
	public String uri;
	public String hint;
	public String fileName;
	public int destination;
	/**
	 * Volatile because the download thread reads status and deleted in its copy loop while another
	 * thread may change them to stop it.
	 */
	public volatile int status;
	public int numFailed;
	public long lastMod;
	public String notificationPackage;
	public String userAgent;
	public volatile boolean deleted;

	private final Context context;
	private final SystemFacade systemFacade;
	/**
	 * Guarded by this object's lock, so testing and claiming it happen as one step.
	 */
	private boolean hasActiveThread;

	private DownloadInfo(Context context, SystemFacade systemFacade) {
		this.context = context;
		this.systemFacade = systemFacade;
	}

	/**
	 * Reads the rows of a cursor over Downloads.Impl.CONTENT_URI.
	 */
	public static class Reader {
		private final Cursor cursor;

		public Reader(ContentResolver resolver, Cursor cursor) {
			this.cursor = cursor;
		}

		public DownloadInfo newDownloadInfo(Context context, SystemFacade systemFacade) {
			DownloadInfo info = new DownloadInfo(context, systemFacade);
			updateFromDatabase(info);
			return info;
		}

		/**
		 * Reads the cursor's current row, so the caller positions the cursor first.
		 * getColumnIndexOrThrow throws when the query left out any of these columns.
		 */
		public void updateFromDatabase(DownloadInfo info) {
			info.id = getLong(Downloads.Impl._ID);
			info.uri = getString(Downloads.Impl.COLUMN_URI);
			info.hint = getString(Downloads.Impl.COLUMN_FILE_NAME_HINT);
			info.fileName = getString(Downloads.Impl._DATA);
			info.destination = (int) getLong(Downloads.Impl.COLUMN_DESTINATION);
			info.status = (int) getLong(Downloads.Impl.COLUMN_STATUS);
			info.numFailed = (int) getLong(Downloads.Impl.COLUMN_FAILED_CONNECTIONS);
			info.lastMod = getLong(Downloads.Impl.COLUMN_LAST_MODIFICATION);
			info.notificationPackage = getString(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE);
			info.userAgent = getString(Downloads.Impl.COLUMN_USER_AGENT);
			info.deleted = getLong(Downloads.Impl.COLUMN_DELETED) == 1;
		}

		private String getString(String column) {
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		}

		private long getLong(String column) {
			return cursor.getLong(cursor.getColumnIndexOrThrow(column));
		}
	}

	/**
	 * Starts the download thread when the row is pending or running (or has waited out its retry
	 * delay) and no thread runs it yet.
	 */
	public void startDownloadIfReady(long now, StorageManager storageManager) {
		// The check and the claim share one lock, so two concurrent calls can't both start a
		// thread for this row.
		synchronized (this) {
			if (hasActiveThread || !isReadyToStart(now)) {
				return;
			}
			hasActiveThread = true;
		}
		// The row is marked running before the thread starts, so the provider already shows it
		// running.
		if (status != Downloads.Impl.STATUS_RUNNING) {
			status = Downloads.Impl.STATUS_RUNNING;
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_STATUS, status);
			update(values);
		}
		systemFacade.startThread(new DownloadThread(storageManager));
	}

	/**
	 * -1 when the download has ended, 0 when it needs the service now, else the delay until its
	 * retry.
	 */
	public long nextActionMillis(long now) {
		if (Downloads.Impl.isStatusCompleted(status)) {
			return -1;
		}
		if (status != Downloads.Impl.STATUS_WAITING_TO_RETRY) {
			return 0;
		}
		// Example: lastMod 100000 and now 110000 give a retry at 130000, so 20000 ms remain; at
		// 130000 or later the result is 0.
		long when = lastMod + retryDelay;
		return when <= now ? 0 : when - now;
	}

	private boolean isReadyToStart(long now) {
		if (deleted) {
			return false;
		}
		switch (status) {
		// Status 0 is a row whose status was never set; it starts like a pending one.
		case 0:
		case Downloads.Impl.STATUS_PENDING:
		case Downloads.Impl.STATUS_RUNNING:
			return true;
		case Downloads.Impl.STATUS_WAITING_TO_RETRY:
			return nextActionMillis(now) == 0;
		default:
			return false;
		}
	}

	private void update(ContentValues values) {
		context.getContentResolver().update(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), values, null, null);
	}

	private class DownloadThread extends Thread {
		private final StorageManager storageManager;

		DownloadThread(StorageManager storageManager) {
			super("Zalveno Download " + id);
			this.storageManager = storageManager;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			ContentValues values = new ContentValues();
			int finalStatus;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(uri).openConnection();
				connection.setConnectTimeout((int) retryDelay);
				connection.setReadTimeout((int) retryDelay);
				connection.setRequestProperty("User-Agent", TextUtils.isEmpty(userAgent) ? Constants.userAgent : userAgent);
				finalStatus = transfer(connection, values);
			} catch (IOException e) {
				Log.w(logTag, "download " + id + " failed: " + e);
				values.put(Downloads.Impl.COLUMN_ERROR_MSG, e.toString());
				// Example: a row read with numFailed 4 waits to retry and records 5. Once it is
				// read back with 5, the next failure ends with STATUS_HTTP_DATA_ERROR.
				if (numFailed < maxRetries) {
					finalStatus = Downloads.Impl.STATUS_WAITING_TO_RETRY;
					values.put(Downloads.Impl.COLUMN_FAILED_CONNECTIONS, numFailed + 1);
				} else {
					finalStatus = Downloads.Impl.STATUS_HTTP_DATA_ERROR;
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			values.put(Downloads.Impl.COLUMN_STATUS, finalStatus);
			// nextActionMillis counts the retry delay from this stamp once it is read back into
			// lastMod.
			values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, systemFacade.currentTimeMillis());
			update(values);
			// Cleared after the row holds the outcome, and only for a download that waits to retry:
			// a completed one never starts again, while a pass that read the row before its outcome
			// still sees it running and must not start a second thread, which would empty the file.
			synchronized (DownloadInfo.this) {
				hasActiveThread = Downloads.Impl.isStatusCompleted(finalStatus);
			}
			// The broadcast's data is the row's content URI, which lets a receiver such as
			// AppBaseUpdate's query the row; a row without a notification package gets no
			// broadcast.
			if (Downloads.Impl.isStatusCompleted(finalStatus) && !TextUtils.isEmpty(notificationPackage)) {
				Intent intent = new Intent(Downloads.Impl.ACTION_DOWNLOAD_COMPLETED, ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id));
				intent.setPackage(notificationPackage);
				context.sendBroadcast(intent);
			}
		}

		/**
		 * Returns the final status; a lost connection is thrown, and the partial file deleted.
		 */
		private int transfer(HttpURLConnection connection, ContentValues values) throws IOException {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				values.put(Downloads.Impl.COLUMN_ERROR_MSG, "HTTP " + code);
				// A code that Downloads.Impl counts as an error becomes the status itself; any
				// other non-200 code maps to STATUS_UNHANDLED_HTTP_CODE.
				return Downloads.Impl.isStatusError(code) ? code : Downloads.Impl.STATUS_UNHANDLED_HTTP_CODE;
			}
			// The length is -1 when the server sends none or it doesn't fit an int; the space
			// check then gets -1, and the short-read check below is skipped.
			long total = connection.getContentLength();
			File directory = storageManager.locateDestinationDirectory(destination);
			if (directory == null) {
				return Downloads.Impl.STATUS_FILE_ERROR;
			}
			if (!storageManager.hasSpace(directory, total)) {
				return Downloads.Impl.STATUS_INSUFFICIENT_SPACE_ERROR;
			}
			// Example: with no hint, a URI ending in /app.apk saves as app.apk, and one without a
			// path as download; an existing file of that name is overwritten.
			File file = new File(directory, TextUtils.isEmpty(hint) ? nameFromUri() : hint);
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				values.put(Downloads.Impl.COLUMN_ERROR_MSG, e.toString());
				return Downloads.Impl.STATUS_FILE_ERROR;
			}
			// The path and expected size are written before copying, so the row already points at
			// the file while it grows.
			ContentValues progress = new ContentValues();
			progress.put(Downloads.Impl._DATA, file.getPath());
			progress.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
			update(progress);

			long current = 0;
			long lastUpdate = systemFacade.currentTimeMillis();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// DownloadService marks a running download canceled when its row goes away.
					if (status == Downloads.Impl.STATUS_CANCELED || deleted) {
						out.close();
						file.delete();
						return Downloads.Impl.STATUS_CANCELED;
					}
					out.write(buffer, 0, count);
					current += count;
					long now = systemFacade.currentTimeMillis();
					if (now - lastUpdate >= progressInterval) {
						progress.clear();
						progress.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
						update(progress);
						lastUpdate = now;
					}
				}
				// Example: a total of 1000 with the stream ending at 600 throws, so the partial
				// file is deleted and the failure takes the retry path in run.
				if (total >= 0 && current < total) {
					throw new IOException("connection closed after " + current + " of " + total + " bytes");
				}
			} catch (IOException e) {
				// Closed and deleted before rethrowing, so a failed copy doesn't leave a partial
				// file for the next try.
				out.close();
				file.delete();
				throw e;
			}
			out.close();
			// Both are set to the bytes actually written, so a download of unknown length ends
			// with its real size.
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
			values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, current);
			return Downloads.Impl.STATUS_SUCCESS;
		}

		private String nameFromUri() {
			String name = Uri.parse(uri).getLastPathSegment();
			return TextUtils.isEmpty(name) ? "download" : name;
		}
	}
}
