package net.wellenia.service;

import android.content.Intent;
import android.os.IBinder;

import com.downloader.lib.core.base.service.DownloadBaseService;

import net.wellenia.utils.LogUtils;

/**
 * Download service that only adds debug logging around each lifecycle call and otherwise defers to
 * DownloadBaseService.
 */
public class DownloadServiceApp extends DownloadBaseService {
	private static final String tag  = DownloadServiceApp.class.getName();
	@Override
	public IBinder onBind(Intent paramIntent) {
		LogUtils.debug( tag , "DownloadServiceApp...........................onBind()" );
		return super.onBind(paramIntent);
	}

	@Override
	public void onCreate() {
		LogUtils.debug( tag , "DownloadServiceApp...........................onCreate()" );
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtils.debug( tag , "DownloadServiceApp...........................onDestroy()" );
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent paramIntent) {
		LogUtils.debug( tag , "DownloadServiceApp...........................onRebind()" );
		super.onRebind(paramIntent);
	}

	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		LogUtils.debug( tag , "DownloadServiceApp...........................onStart()" );
		// A restarted service can receive a null intent, so the base onStart is called only when
		// an intent is present; otherwise the start is just logged.
		if(paramIntent!=null){
		super.onStart(paramIntent, paramInt);
		}
	}

	@Override
	public boolean onUnbind(Intent paramIntent) {
		LogUtils.debug( tag , "DownloadServiceApp...........................onUnbind()" );
		return super.onUnbind(paramIntent);
	}
}
