/*
 * Names shared by the provider and its clients: the authority and table URI, the table's column
 * names, the destinations, and the status codes that the helper methods sort into success and
 * error ranges.
 */
package com.zalveno.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract of the downloads provider (DownloadProvider): its URI, the columns of its downloads
 * table and the status values DownloadService keeps there.
 */
public final class Downloads {

	private Downloads() {
	}

	public static final class Impl implements BaseColumns {

		/**
		 * DownloadProvider registers its URIs under this authority, and the "downloads" path of
		 * CONTENT_URI is the one its UriMatcher maps to the whole table.
		 */
		public static final String AUTHORITY = "com.zalveno.bylshop.downloads";

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

		/**
		 * Sent to the row's notification package when a download ends, successfully or not; the
		 * intent's data is the row's URI.
		 */
		public static final String ACTION_DOWNLOAD_COMPLETED = "com.zalveno.download.DOWNLOAD_COMPLETED";

		/**
		 * The column constants are the table's SQL names; DownloadProvider passes ContentValues
		 * keyed by them to SQLite unchanged, so each must match a column of the downloads table.
		 */
		public static final String COLUMN_URI = "uri";
		/** The file name to save under; empty takes the last segment of the URI. */
		public static final String COLUMN_FILE_NAME_HINT = "hint";
		/** The path of the downloaded file. */
		public static final String _DATA = "_data";
		public static final String COLUMN_DESTINATION = "destination";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_FAILED_CONNECTIONS = "numfailed";
		public static final String COLUMN_LAST_MODIFICATION = "lastmod";
		public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
		public static final String COLUMN_USER_AGENT = "useragent";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_ERROR_MSG = "errorMsg";
		public static final String COLUMN_DELETED = "deleted";

		/** The app's download directory; the file stays when the row is deleted. */
		public static final int DESTINATION_EXTERNAL = 0;
		/** The app's cache directory; the file goes with the row. */
		public static final int DESTINATION_CACHE_PARTITION = 1;

		/**
		 * The codes 190, 192 and 194 lie below 200, so isStatusSuccess and isStatusError both
		 * reject them and isStatusCompleted stays false while a download is in progress.
		 */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_WAITING_TO_RETRY = 194;
		public static final int STATUS_SUCCESS = 200;
		/**
		 * Every failure code here lies from 490 to 498, inside the 400 to 599 error range;
		 * STATUS_CANCELED 490, for example, counts as completed.
		 */
		public static final int STATUS_CANCELED = 490;
		public static final int STATUS_FILE_ERROR = 492;
		public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
		public static final int STATUS_HTTP_DATA_ERROR = 495;
		public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 498;

		public static boolean isStatusSuccess(int status) {
			return status >= 200 && status < 300;
		}

		/**
		 * 400 to 599; an HTTP error answer is kept as its own code.
		 */
		public static boolean isStatusError(int status) {
			return status >= 400 && status < 600;
		}

		public static boolean isStatusCompleted(int status) {
			return isStatusSuccess(status) || isStatusError(status);
		}
	}
}
