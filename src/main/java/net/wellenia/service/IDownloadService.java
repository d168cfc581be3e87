/*
 * Implemented by AppDownloadService through Stub. Stub extends Binder, so an implementation can be
 * passed as the IBinder of a bound-service connection.
 */
package net.wellenia.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * The app downloads of DownloadService as a bound screen uses them; the binder lives in this
 * process, so asInterface hands it back as it is.
 */
public interface IDownloadService {

	void setListener(String packageName, DownloadCallback callback);

	void removeListener();

	void cancelDownload(String packageName);

	/**
	 * Blocks while it looks the file up, so it is called off the main thread.
	 */
	boolean installApp(String packageName, String obbPath);

	boolean isDownloaded(String packageName, String url);

	void release();

	abstract class Stub extends Binder implements IDownloadService {

		/**
		 * A plain cast, which succeeds only when the IBinder is itself an IDownloadService, as a
		 * Stub is.
		 */
		public static IDownloadService asInterface(IBinder binder) {
			return (IDownloadService) binder;
		}
	}
}
