/*
 * Background service that keeps an in-memory map of download records in step with the downloads
 * content provider and starts each download once it is ready. Each start command or provider
 * change sets updateRequested and, if no worker exists, starts one UpdateThread. That thread keeps
 * scanning the provider while requests arrive: it adds, refreshes or drops map entries and removes
 * rows flagged deleted. When no request is left it clears itself, stops the service if nothing is
 * due now, and sets an alarm for the soonest pending action. The service monitor guards the flag
 * and the thread field, and the map's own monitor guards the map.
 */
package com.zalveno.download.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.download.DownloadInfo;
import com.zalveno.download.DownloadReceiver;
import com.zalveno.download.Downloads;
import com.zalveno.download.RealSystemFacade;
import com.zalveno.download.StorageManager;
import com.zalveno.download.SystemFacade;

import net.wellenia.service.AppDownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DownloadService extends Service{
	
    private DownloadManagerContentObserver contentObserver;

	private StorageManager storageManager;
	/**
	 * Records keyed by provider row id. The update pass changes them only while it holds this
	 * map's lock.
	 */
	private Map<Long, DownloadInfo> downloadInfos = new HashMap<Long, DownloadInfo>();
	/**
	 * Set by startUpdateThread and cleared by the worker before each scan, so a request that
	 * arrives mid-scan causes one more scan.
	 */
	private boolean updateRequested;
	UpdateThread updateThread;

	private Random random = new Random();
	SystemFacade systemFacade;
	@Override
	public IBinder onBind(Intent intent) {
		return new AppDownloadService(this);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();
		// This runs first, so on API 26+ the service is in the foreground before any other work
		// starts.
		startForegroundNotification();
        // A facade that was set before onCreate is kept; otherwise the real one is used.
        if(systemFacade == null) systemFacade = new RealSystemFacade(this);
        this.contentObserver = new DownloadManagerContentObserver();
        // Passing true also reports changes to any URI below the downloads URI. Each change
        // requests a new pass.
        this.getContentResolver().registerContentObserver(Downloads.Impl.CONTENT_URI, true, this.contentObserver);
        this.storageManager = StorageManager.getInstance(getApplicationContext());
        startUpdateThread();

	}

	@Override
	public void onDestroy() {
		this.getContentResolver().unregisterContentObserver(this.contentObserver);
		if (Build.VERSION.SDK_INT >= 26)stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no work and returns START_STICKY_COMPATIBILITY. Otherwise a pass is
		// requested and START_STICKY is returned.
		if (intent == null) {
			return Service.START_STICKY_COMPATIBILITY;
		}
		startForegroundNotification();
		startUpdateThread();
		return Service.START_STICKY;
	}
	private void startUpdateThread() {
        // The flag and the thread field change together under the service lock, which is the same
        // lock the worker takes before deciding to exit. So a request is either seen by the
        // running thread or starts a new one.
        synchronized (this) {
            this.updateRequested = true;
            if (this.updateThread == null) {
            	updateThread = new UpdateThread();
                this.systemFacade.startThread(updateThread);
            }
        }
    }
	
	private void startForegroundNotification() {
		if (Build.VERSION.SDK_INT>= 26) {
			String CHANNEL_ONE_ID = "dlb_channel";
			String CHANNEL_ONE_NAME = "dlb_download";
			NotificationChannel notificationChannel = null;
			// Minimum importance with no lights, no badge and no lock-screen content keeps the
			// required notification quiet.
			notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
			notificationChannel.enableLights(false);
			notificationChannel.setShowBadge(false);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
			// The notification has no content. Each call passes startForeground a new random id
			// from 1 to 1000.
			Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID).build();

			// foreground notification ids must be positive
			startForeground(random.nextInt(1000) + 1, notification);
		}
	}

    /**
     * Forgets a download whose row is gone from the provider, and must be called with the map lock
     * held. The id must be a key of the map, because the result of get is used directly. A status
     * of 192 becomes 490 on the in-memory record. The file is removed when destination is non-zero
     * and a file name is set.
     */
    private void deleteDownloadLocked2(long id) {
        DownloadInfo info = this.downloadInfos.get(id);
        if (info.status == 192) {
            info.status = 490;
        }

        if (info.destination != 0 && info.fileName != null) {
            Log.d("DownloadService", "deleteDownloadLocked() deleting " + info.fileName);
            (new File(info.fileName)).delete();
        }

        this.downloadInfos.remove(info.id);
    }

    /**
     * A null or empty path is skipped. Any exception is logged, not thrown, and the result of
     * File.delete is not checked.
     */
    private void deleteFileIfExists2(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                Log.d("DownloadService", "deleteFileIfExists() deleting " + path);
                (new File(path)).delete();
            }
        } catch (Exception e) {
            Log.w("DownloadService", "file: \'" + path + "\' couldn\'t be deleted ex: " + e);
        }

    }

    /**
     * Builds a record from the reader's current row and stores it by id before trying to start it.
     * It is returned so the caller can read its next action time.
     */
    private DownloadInfo insertDownload(DownloadInfo.Reader reader, long now) {
    	DownloadInfo info = reader.newDownloadInfo(this, this.systemFacade);
        Log.d("DownloadService", "processing inserted download " + info.id);
        this.downloadInfos.put(info.id, info);
        info.startDownloadIfReady(now, this.storageManager);
        return info;
    }

    private void updateDownload(DownloadInfo.Reader reader, DownloadInfo info, long now) {
        reader.updateFromDatabase(info);
        info.startDownloadIfReady(now, this.storageManager);
    }

    private class DownloadManagerContentObserver extends ContentObserver {
        public DownloadManagerContentObserver() {
            // The no-argument Handler uses the looper of the building thread. Since the observer
            // is built in onCreate, that is the main thread, and onChange runs there.
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
        	DownloadService.this.startUpdateThread();
        }
    }
    
    private class UpdateThread extends Thread {

        public UpdateThread() {
            super("Zalveno Download Service");
        }

        public void run() {
            // 10 is Process.THREAD_PRIORITY_BACKGROUND.
            Process.setThreadPriority(10);

            while(true) {
                // These are reset on first entry and again after a pass that got a null cursor.
                long nextWakeUp = Long.MAX_VALUE;
                boolean hasDownload = false;

                while(true) {
                   synchronized(DownloadService.this) {
                        // Only the thread stored in updateThread may run passes.
                        if(DownloadService.this.updateThread != this) {
                            throw new IllegalStateException("multiple UpdateThreads in DownloadService");
                        }

                        // With no request pending, clearing updateThread lets the next
                        // startUpdateThread create a new worker.
                        if(!DownloadService.this.updateRequested) {
                            DownloadService.this.updateThread = null;
                            // hasDownload is true only when some record's nextActionMillis was 0
                            // in the last full pass. Otherwise the service stops itself, and any
                            // failure is printed.
                            if(!hasDownload) {

                                try {
                                	stopService(new Intent(getApplicationContext(), DownloadService.class));
                                } catch (Exception e) {
									e.printStackTrace();
								}
                            }

                            // Long.MAX_VALUE means no record gave a positive wait. For example,
                            // waits of 5000 and 2000 ms give one alarm 2000 ms ahead.
                            if(nextWakeUp != Long.MAX_VALUE) {
                                this.scheduleWakeup(nextWakeUp);
                            }

                            return;
                        }

                        // The request is consumed before the scan, so changes made during the scan
                        // set it again.
                        DownloadService.this.updateRequested = false;
                    }

                    Map<Long, DownloadInfo> map = DownloadService.this.downloadInfos;
                    synchronized(map) {
                        long now = DownloadService.this.systemFacade.currentTimeMillis();
                        // Starts as every known id. Each row seen removes its id, and whatever is
                        // left has left the provider.
                        Set<Long> idsNoLongerInDatabase = new HashSet(DownloadService.this.downloadInfos.keySet());
                        DownloadInfo.Reader reader = null;
                        Cursor cursor = DownloadService.this.getContentResolver().query(Downloads.Impl.CONTENT_URI, null, null, null, null);
                        // A null cursor leaves the inner loop for the outer one. The outer loop
                        // resets both trackers and then checks updateRequested again.
                        if(cursor == null) {
                            break;
                        }

                        Long value;
                        DownloadInfo info;
                        try {
                            int idColumn;
                            reader = new DownloadInfo.Reader(DownloadService.this.getContentResolver(), cursor);
                            idColumn = cursor.getColumnIndexOrThrow("_id");
                            // Only rows from this pass decide whether the service keeps running
                            // and when it next wakes.
                            nextWakeUp = Long.MAX_VALUE;
                            hasDownload = false;

                            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            	value = cursor.getLong(idColumn);
                                idsNoLongerInDatabase.remove(value);
                                info = (DownloadInfo)DownloadService.this.downloadInfos.get(value);
                                if(info != null) {
                                    DownloadService.this.updateDownload(reader, info, now);
                                } else {
                                    info = DownloadService.this.insertDownload(reader, now);
                                }

                                // 0 means act now. A positive value is a delay in ms, and only the
                                // smallest is kept. Negative values are ignored. For example,
                                // 5000, 0 and 2000 give hasDownload true and nextWakeUp 2000.
                                long wakeUp = info.nextActionMillis(now);
                                if(wakeUp == 0L) {
                                    hasDownload = true;
                                } else if(wakeUp > 0L && wakeUp < nextWakeUp) {
                                    nextWakeUp = wakeUp;
                                }
                            }
                        } finally {
                            // The cursor is closed even if reading a row throws.
                            cursor.close();
                        }

                        Iterator idIterator = idsNoLongerInDatabase.iterator();

                        while(idIterator.hasNext()) {
                            long id = ((Long)idIterator.next()).longValue();
                            DownloadService.this.deleteDownloadLocked2(id);
                        }

                        for (DownloadInfo download : downloadInfos.values()) {
                            // A record flagged deleted loses its file and its provider row. Its
                            // map entry stays until a later pass finds the row gone and calls
                            // deleteDownloadLocked2.
                            if (download.deleted) {
                            	DownloadService.this.deleteFileIfExists2(download.fileName);
                            	DownloadService.this.getContentResolver().delete(Downloads.Impl.CONTENT_URI, "_id = ? ", new String[]{String.valueOf(download.id)});
                            }
                        }
                    }
                }
            }
        }

        /**
         * nextWakeup is a delay added to the current time. For example, 2000 sets an RTC_WAKEUP
         * alarm 2000 ms from now that broadcasts to DownloadReceiver.
         */
        private void scheduleWakeup(long nextWakeup) {
            AlarmManager alarms = (AlarmManager)DownloadService.this.getSystemService(Context.ALARM_SERVICE);
            if(alarms == null) {
            	Log.e("DownloadService", "couldn\'t get alarm manager");
            } else {
                Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
                intent.setClassName(DownloadService.this.getPackageName(), DownloadReceiver.class.getName());
                // FLAG_IMMUTABLE meets the API 31+ rule that every PendingIntent states its
                // mutability.
                alarms.set(AlarmManager.RTC_WAKEUP, DownloadService.this.systemFacade.currentTimeMillis() + nextWakeup, PendingIntent.getBroadcast(DownloadService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            }

        }
    }
    

}
