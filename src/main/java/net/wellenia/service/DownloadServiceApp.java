/*
 * Extends the library DownloadService by writing a debug line, tagged with this class's name,
 * before handing each overridden lifecycle callback to the base class. onStart differs: it
 * forwards only non-null intents.
 */
package net.wellenia.service;

import android.content.Intent;
import android.os.IBinder;

import com.zalveno.appbase.utils.Log;
import com.zalveno.download.service.DownloadService;

/**
 * Download service that only adds debug logging around each lifecycle call and otherwise defers to
 * DownloadService.
 */
public class DownloadServiceApp extends DownloadService {
	/**
	 * The fully qualified class name, so this service's log lines can be filtered.
	 */
	private static final String tag  = DownloadServiceApp.class.getName();
	@Override
	public IBinder onBind(Intent intent) {
		Log.debug( tag , "DownloadServiceApp...........................onBind()" );
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		Log.debug( tag , "DownloadServiceApp...........................onCreate()" );
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.debug( tag , "DownloadServiceApp...........................onDestroy()" );
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.debug( tag , "DownloadServiceApp...........................onRebind()" );
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.debug( tag , "DownloadServiceApp...........................onStart()" );
		// Android can pass a null intent when it restarts a sticky service; such calls are logged
		// but never reach the base class.
		if(intent!=null){
		super.onStart(intent, startId);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.debug( tag , "DownloadServiceApp...........................onUnbind()" );
		return super.onUnbind(intent);
	}
}
