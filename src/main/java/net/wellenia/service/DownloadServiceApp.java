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
	private static final String tag  = DownloadServiceApp.class.getName();
	@Override
	public IBinder onBind(Intent paramIntent) {
		Log.debug( tag , "DownloadServiceApp...........................onBind()" );
		return super.onBind(paramIntent);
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
	public void onRebind(Intent paramIntent) {
		Log.debug( tag , "DownloadServiceApp...........................onRebind()" );
		super.onRebind(paramIntent);
	}

	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		Log.debug( tag , "DownloadServiceApp...........................onStart()" );
		// A restarted service can receive a null intent, so the base onStart is called only when
		// an intent is present; otherwise the start is just logged.
		if(paramIntent!=null){
		super.onStart(paramIntent, paramInt);
		}
	}

	@Override
	public boolean onUnbind(Intent paramIntent) {
		Log.debug( tag , "DownloadServiceApp...........................onUnbind()" );
		return super.onUnbind(paramIntent);
	}
}
