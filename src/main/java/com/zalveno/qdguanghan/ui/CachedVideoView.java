/*
 * Plays cached videos in a loop while downloading them in the background. setCaches first drops
 * every row from the cache database that has not finished, then inserts the given entries as
 * pending. It then starts a thread in CacheTaskQueue that downloads pending entries one at a time
 * into the app cache directory, and starts a handler poll. playNextVideo re-reads the finished
 * rows on every call, so a video can be played as soon as its download completes, and each
 * completion moves playback on to the next one. The file name cid + type is what links the
 * downloader to the player.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
	private VideoView videoView;
	/**
	 * Last list given to setCaches; it is kept only so its entries can be inserted into the queue.
	 */
	private List<CacheEntry> caches;
	private CacheTaskQueue taskQueue;
	private MaskView maskView;
	/**
	 * Finished entries read on the latest playNextVideo call; currentIndex below is a position in
	 * this list and carries over between calls, even when the list has grown.
	 */
	private List<CacheEntry> entries;
	private int currentIndex;
	/**
	 * Message 10000 polls for a playable video: while nothing is finished it reposts itself every
	 * 5000 ms, and it stops once a video starts, after which onCompletion chains the rest.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				if(!playNextVideo()){
					sendEmptyMessageDelayed(10000, 5000);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	public CachedVideoView(Context context) {
		super(context);
		init();
	}
	
	@SuppressLint("NewApi")
	private void init(){
		Log.debug("PlayVideoView", "init");

		LayoutInflater.from(getContext()).inflate(R.layout.view_cached_videoview, this);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		maskView = (MaskView) findViewById(R.id.mask);
		taskQueue = new CacheTaskQueue(getContext());
	}
	
	/**
	 * 播放下一条视频
	 */
	public boolean playNextVideo(){
		// Queried again on each call, so downloads that finished since the last call join the
		// rotation.
		entries = taskQueue.getFinishedEntries();
		if(null != entries && entries.size() > 0){
			// The index is advanced before use, so with 3 finished entries and currentIndex 0 the
			// order is 1, 2, 0. The modulo keeps it in range after the list size changes.
			currentIndex = (++currentIndex) % entries.size();
			CacheEntry entry = entries.get(currentIndex);
			// Same path the downloader writes to: the cache directory plus cid followed by type,
			// e.g. cid "clip" and type ".mp4" give "clip.mp4".
			videoView.setVideoPath(new File(getContext().getCacheDir().getAbsolutePath(), entry.cid + entry.type).getAbsolutePath());
			videoView.start();
			return true;
		}else{
			// false makes the handler poll try again 5000 ms later.
			return false;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		Log.debug("PlayVideoView", "onAttachedToWindow");
		super.onAttachedToWindow();
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.debug("PlayVideoView", "onCompletion(" + mp + ")");
		// Chains to the next finished video; if none is finished, playback just stops here,
		// because only the handler poll retries.
		playNextVideo();
	}
	@Override
	protected void onDetachedFromWindow() {
		Log.debug("PlayVideoView", "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.debug("PlayVideoView", "onError(" + mp + ", " + what + ", " + extra + ")");
		// Returning false leaves the error to the VideoView's default handling.
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.debug("PlayVideoView", "onInfo(" + mp + ", " + what + ", " + extra + ")");
		// Maps known info codes to their constant names for the log; an unlisted code returns
		// early, before the second log line.
		String kind = "";
		switch (what) {
	    case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	    	kind = "MEDIA_INFO_BAD_INTERLEAVING";
	    	break;
	    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	    	kind = "MEDIA_INFO_BUFFERING_END";
	    	break;
	    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	    	kind = "MEDIA_INFO_BUFFERING_START";
	    	break;
	    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	    	kind = "MEDIA_INFO_METADATA_UPDATE";
	    	break;
	    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	    	kind = "MEDIA_INFO_NOT_SEEKABLE";
	    	break;
	    case MediaPlayer.MEDIA_INFO_UNKNOWN:
	    	kind = "MEDIA_INFO_UNKNOWN";
	    	break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
	    	kind = "MEDIA_INFO_VIDEO_RENDERING_START";
	    	break;
	    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	    	kind = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
	    	break;
	    default:
	    	return false;
		}
		Log.debug("PlayVideoView", kind);
		
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.debug("PlayVideoView", "onPrepared(" + mp + ")");
		Log.debug("PlayVideoView", "getVideoWidth():" + mp.getVideoWidth());
		Log.debug("PlayVideoView", "getVideoHeight():" + mp.getVideoHeight());
		Log.debug("PlayVideoView", "getDuration():" + mp.getDuration());
	}
	
	
	/**
	 * The list must be non-null. The steps run in this order: stale pending, started and failed
	 * rows are removed, the new entries are inserted, downloads start, and then the play poll
	 * begins.
	 */
	public void setCaches(List<CacheEntry> caches){
		this.caches = caches;
		taskQueue.resetPendingStatus();
		for (CacheEntry entry : this.caches) {
			taskQueue.insert(entry);
		}
		taskQueue.startDownloads();
		handler.sendEmptyMessage(10000);
	}
	
	/**
	 * Owns the cache database and runs the downloads; the status column is the only state shared
	 * between the download thread and the UI thread's reads of finished entries.
	 */
	static class CacheTaskQueue{
		private CacheDB db;
		private Context context;
		
		public CacheTaskQueue(Context context){
			this.context = context;
			db = new CacheDB(this.context);
		}
		/**
		 * 阻塞
		 * @param entry
		 */
		private void download(CacheEntry entry){
			entry.status = CacheEntry.STATUS_START;
			db.updateEntry(entry);
			//retry url
			int retries = 5;
			while(true){
				try {
					Log.debug("PlayVideoView", "download has started..." + "retry:" + retries);
					URL url = new URL(entry.url);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(30 * 1000);
					connection.connect();
					// URLConnection reports -1 when the length is unknown; the size is only stored
					// and logged.
					entry.size = connection.getContentLength();
					db.updateEntry(entry);
		
					InputStream input = connection.getInputStream();
					String path = this.context.getCacheDir().getAbsolutePath();
					// Each attempt rewrites the file of that name from the start.
					FileOutputStream output = new FileOutputStream(new File(path, entry.cid + entry.type));
					byte[] buffer = new byte[1024 * 8];
					int downloaded = 0;
					int count = 0;
					while (-1 != (count = input.read(buffer))) {
						output.write(buffer, 0, count);
						downloaded += count;
					
					}
					Log.debug("PlayVideoView", "downloading..." + downloaded + "/" + entry.size);
					input.close();
					output.close();
					entry.status = CacheEntry.STATUS_FINISH;
					db.updateEntry(entry);
					Log.debug("PlayVideoView", "download has finished...");
					break;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(retries <= 0)break;
				retries--;
			}
			
			// A FAILED (-2) row is skipped by findPendingEntry, so the thread moves on; the next
			// resetPendingStatus deletes it.
			if(CacheEntry.STATUS_FINISH != entry.status){
				Log.debug("PlayVideoView", "video download has failed.");
				entry.status = CacheEntry.STATUS_FAILED;
				db.updateEntry(entry);
			}
		}
		
		/**
		 * Returns the first PENDING row, or null when none remain; null is what ends the download
		 * thread.
		 */
		private CacheEntry findPendingEntry(){
			Map<String, String> selectionArgs = new HashMap<String, String>();
			selectionArgs.put(CacheEntry.Fields.status, String.valueOf(CacheEntry.STATUS_PENDING));
			List<? extends IRecord> entries = db.getTable().selectWhere(selectionArgs);
			if(0 < entries.size()){
				return (CacheEntry) entries.get(0);
			}else{
				return null;
			}
		}
		
		public boolean insert(CacheEntry entry){
			// True only when the table returns a positive row id; a null entry is rejected before
			// the database is touched.
			return (null != entry && 0L < db.getTable().insert((entry))) ? true : false;
		}
		
		public void resetPendingStatus(){
			// Deletes rows whose status is below FINISH (1), that is PENDING -1, START 0 and
			// FAILED -2; this depends on every unfinished status being smaller than FINISH.
			db.getTable().delete2(CacheEntry.Fields.status + "<?", new String[]{String.valueOf(CacheEntry.STATUS_FINISH)});
		}
		
		
		@SuppressWarnings("unchecked")
		public List<CacheEntry> getFinishedEntries(){
			Map<String, String> selectionArgs = new HashMap<String, String>();
			selectionArgs.put(CacheEntry.Fields.status, String.valueOf(CacheEntry.STATUS_FINISH));
			return (List<CacheEntry>) db.getTable().selectWhere(selectionArgs);
		}
		
		public void startDownloads(){
			// Each call starts a new thread that drains pending rows one by one and exits when
			// none is left; rows inserted after it exits wait for the next call.
			new Thread() {
				@Override
				public void run() {
					while(true){
						CacheEntry entry = findPendingEntry();
						if(null == entry){
							break;
						}
						CacheTaskQueue.this.download(entry);
					}
				};
			}.start();
		}
	}
	
	/**
	 * One database "videoCache", version 1, holding a single table of the same name whose columns
	 * come from CacheEntry.
	 */
	static class CacheDB extends SampleDB{
		public CacheDB(Context context) {
			super(context, "videoCache", 1);
			addTable("videoCache", new Table("videoCache", CacheEntry.class, this));
		}
		public Table getTable(){
			return getTable("videoCache");
		}
		
		/**
		 * Upserts the entry keyed by cid and url together; if the table is not registered it logs
		 * and writes nothing.
		 */
		public void updateEntry(CacheEntry entry){
			Table table = getTable("videoCache");
			if(null == table){
				Log.error("PlayVideoView", "no table:videoCache");
				return;
			}
			Map<String, String> where = new HashMap<String, String>();
			where.put(CacheEntry.Fields.cid, entry.cid);
			where.put(CacheEntry.Fields.url, entry.url);
			table.upsertWhere(entry, where);
		}
	}
	
	/**
	 * One cached video row; status moves from PENDING to START, then to FINISH or FAILED.
	 */
	public static class CacheEntry extends Model{
		public static final int STATUS_PENDING		= -1;
		public static final int STATUS_START		= 0;
		public static final int STATUS_FINISH		= 1;
		public static final int STATUS_FAILED		= -2;
		
		private String url;
		private String cid;
		private String type;
		private int size;
		private int status;
		
		public CacheEntry() {
		}
		
		/**
		 * cid is the last path segment without its extension and type runs from the last dot:
		 * "a/b/clip.mp4" gives cid "clip" and type ".mp4". With no slash, or nothing between the
		 * slash and the dot, cid becomes "tmp" plus the current milliseconds. size stays -1 until
		 * a download reports it, and status -1 is STATUS_PENDING.
		 */
		public CacheEntry(String url){
			this.url = url;
			int begin = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".");
			cid = (0 < begin && begin < end) ? url.substring(begin, end) : "tmp" + System.currentTimeMillis();
			size = -1;
			status = -1;
			type = url.substring(url.lastIndexOf("."));
		}
		@Override
		public void toValues(ContentValues values) {
			super.toValues(values);
			values.put(Fields.url, url);
			values.put(Fields.cid, cid);
			values.put(Fields.type, type);
			values.put(Fields.size, size);
			values.put(Fields.status, status);
		}
		
		@Override
		public void fromCursor(Cursor cursor) {
			super.fromCursor(cursor);
			url = cursor.getString(cursor.getColumnIndex(Fields.url));
			cid = cursor.getString(cursor.getColumnIndex(Fields.cid));
			type = cursor.getString(cursor.getColumnIndex(Fields.type));
			size = cursor.getInt(cursor.getColumnIndex(Fields.size));
			status = cursor.getInt(cursor.getColumnIndex(Fields.status));
		}
		
		public String getUrl(){
			return url;
		}
		
		@Override
		public void appendColumnDefs(ArrayList<String> colDefs) {
			super.appendColumnDefs(colDefs);
			colDefs.add(Fields.url + " TEXT");
			colDefs.add(Fields.cid + " TEXT");
			colDefs.add(Fields.type + " TEXT");
			colDefs.add(Fields.size + " INTEGER");
			colDefs.add(Fields.status + " INTEGER");
		}
		
		/**
		 * Column names shared by the row mapping methods and by the queries in CacheTaskQueue and
		 * CacheDB.
		 */
		public interface Fields extends Model.Fields{
			public static final String url 			= "url";
			public static final String cid			= "cid";
			public static final String type			= "type";
			public static final String size			= "size";
			public static final String status		= "status";
		}
	}
}
