/*
 * Caches images by URL in two tiers: a memory map of soft references, and files in a cocos folder
 * under the app's files directory. Each file has a companion .ok marker, written once the file has
 * been saved successfully. init must run first, because every path is built from the stored
 * Context. Load methods check memory, fall back to decoding the file, and put any decoded bitmap
 * back into memory; a file that fails to decode is deleted. Background variants run the same loads
 * and saves on new threads.
 */
package com.zalveno.cocos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalveno.appbase.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class CocosImageCache {
	private static final String TAG = CocosImageCache.class.getName();
	public static final String CACHE_DIR_PATH = "cocos";
	private static final String EXT_OK = ".ok";
	private static CocosImageCache mInstance;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private HashMap<String, String> loadingQueue = new HashMap<String, String>();
	private Context context;

	/**
	 * 从url获取文件名
	 * @param url
	 * @return
	 */
	public static String getFileName(String url) {
		String fileName = null;

		if (url != null) {
			fileName = url.replaceAll("/", "").replaceAll(":", "");
			if (fileName.length() > 255) fileName = fileName.substring(0, 255);
		}

		return fileName;
	}

	private File getImageOkFile(String imageUrl) {
		String path = getCacheFilePath(imageUrl);
		return new File(path + EXT_OK);
	}
	
	/**
	 * 单例类
	 * @return
	 */
	public static CocosImageCache getInstance() {
		if (mInstance == null)
			mInstance = new CocosImageCache();

		return mInstance;
	}
	
	/**
	 * 释放内存，避免图片过多导致oom
	 */
	public void clearImage() {
		for (int i = 0; i < imageCache.size(); i++) {
			if (imageCache.get(i) != null)
				imageCache.get(i).clear();
		}
		imageCache.clear();
	}
	
	/**
	 * 删除本地过期图片
	 */
	public void clearLocalCache(){
		File cacheDir = new File(getCacheDirPath());
		for (File f : cacheDir.listFiles()) {
			// Seven days is 604,800,000 ms, measured from the file's last modification; a deleted
			// image also loses its .ok marker.
			if (System.currentTimeMillis() - f.lastModified() > 1000l * 3600l * 24l * 7l) {
				f.delete();
				File okFile = new File(f.getAbsolutePath() + EXT_OK);
				if (okFile.exists() && okFile.isFile())
					okFile.delete();
			}
		}
	}

	public void createOkFile(String imageUrl) {
		try {
			File file = getImageOkFile(imageUrl);
			if (!file.exists()) file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取本地图片缓存路径
	 * @return
	 */
	public String getCacheDirPath() {
		return context.getFilesDir().toString() + File.separator + CACHE_DIR_PATH + File.separator;
	}

	/**
	 * 从图片url获取本地图片缓存路径
	 * @param imageUrl
	 * @return
	 */
	public String getCacheFilePath(String imageUrl) {
		String dirPath = getCacheDirPath();
		String fileName = getFileName(imageUrl);

		return dirPath + fileName;
	}
	

	public void init(Context context) {
		this.context = context;

		File file = new File(getCacheDirPath());
		if (!file.exists()) file.mkdirs();
	}
	

	public boolean isImageFileValid(String imageUrl) {
		// Only the marker is checked, so an image whose compression did not report success reads
		// as invalid even if a file exists.
		File okFile = getImageOkFile(imageUrl);
		return okFile.exists();
	}
	
	/**
	 * 从缓存读取图片drawable
	 * @param imageUrl
	 * @return
	 */
	public Drawable loadLocalDrawable(String imageUrl){
		if (TextUtils.isEmpty(imageUrl)) return null;
		Drawable image = null;
		boolean loadFailure = false;
		if (imageCache.containsKey(imageUrl)) {
			Bitmap bitmap = imageCache.get(imageUrl).get();
			if (bitmap != null) {
				image = new BitmapDrawable(context.getResources(),bitmap);
			} else {
				// The bitmap was reclaimed by the garbage collector, so the stale entry is dropped
				// and the file is read instead.
				loadFailure = true;
				imageCache.remove(imageUrl);
			}
		} else {
			loadFailure = true;
		}

		if (loadFailure) {
			// load local
			String filePath = getCacheFilePath(imageUrl);
			image = readFileToDrawable(filePath);
			// Only the bitmap is cached; later hits wrap it in a fresh drawable.
			if (image != null)
				imageCache.put(imageUrl, new SoftReference<Bitmap>(((BitmapDrawable)image).getBitmap()));
		}

		return image;
	}
	
	/**
	 * 从缓存读取图片bitmap
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadLocalImage(String imageUrl){
		if (TextUtils.isEmpty(imageUrl))
			return null;

		Bitmap image = null;
		boolean loadFailure = false;
		if (imageCache.containsKey(imageUrl)) {
			image = imageCache.get(imageUrl).get();
			if (image == null) {
				loadFailure = true;
				imageCache.remove(imageUrl);
			}
		} else {
			loadFailure = true;
		}
		// load local
		if (loadFailure) {
			String path = getCacheFilePath(imageUrl);
			image = readFileToBitmap(path);
			if (image != null)
				imageCache.put(imageUrl, new SoftReference<Bitmap>(image));
		}

		return image;
	}
	
	/**
	 * 异步加载图片
	 * @param url
	 * @param imageView
	 */
	public void loadLocalImageSync(final String url, final ImageView imageView){
		Log.print("loadLocalImageSync", "imageUrl..." + url);
		if (loadingQueue.containsKey(url))
			return;
		new Thread(){
			@Override
			public void run() {
				try {
					Log.print("loadLocalImageSync", "imageUrl...thread..." + url);
					final Bitmap image = loadLocalImage(url);
					// The bitmap, possibly null, is applied through post so that the view is
					// touched on its own UI thread.
					imageView.post(new Runnable(){
						@Override
						public void run() {
							imageView.setImageBitmap(image);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingQueue.remove(url);
			}
		}.start();
	}

	/**
	 * 异步加载图片
	 * @param imageUrl
	 * @param listener
	 */
	public void loadLocalImageSync(final String imageUrl, final ImageLoaderListener listener) {
		Log.print("loadLocalImageSync", "imageUrl..." + imageUrl);
		if (loadingQueue.containsKey(imageUrl))
			return;
		// Marked before the thread starts so that a second call for the same URL returns at once;
		// the removal below runs after both success and caught exceptions.
		loadingQueue.put(imageUrl, "0");
		new Thread(){
			@Override
			public void run() {
				try {
					Log.print("loadLocalImageSync", "imageUrl...thread..." + imageUrl);
					// onCompleted runs on this worker thread, not the UI thread, and may receive
					// null.
					Bitmap image = loadLocalImage(imageUrl);
					if (listener != null)
						listener.onCompleted(image);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingQueue.remove(imageUrl);
			}
		}.start();
	}
	
	/**
	 * 从文件路径读取bitmap
	 * @param path
	 * @return
	 */
	public Bitmap readFileToBitmap(String path) {
		Bitmap bmp = null;

		if (path != null && path.length() > 0) {
			File file = new File(path);

			if (file.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// Provides 32 KiB of scratch buffer for the decoder.
				opt.inTempStorage = new byte[32 * 1024];
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fs != null) {
					try {
						bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
					} catch (OutOfMemoryError e) {
						// Out of memory drops every in-memory bitmap; bmp stays null, so the file
						// is deleted below as well.
						clearImage();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// A missing file returns null without deleting anything; only an existing file
				// that produced no bitmap is removed.
				if (bmp == null) {
					// delete the file that could not be decoded
					file.delete();
				}
			}
		}
		return bmp;
	}
	
	/**
	 * 从文件路径读取drawable
	 * @param path
	 * @return
	 */
	public Drawable readFileToDrawable(String path) {
		Bitmap bitmap = readFileToBitmap(path);
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(),bitmap);
		}
		return null;
	}
	
	/**
	 * 保存bitmap到本地，并且将其加入缓存
	 * @param imageUrl
	 * @param image
	 */
	public void saveBitmap(String imageUrl, Bitmap image) {
		if (imageUrl == null)
			return;
		// Cached before the null check, so a null image leaves an empty reference that the next
		// load discards before reading the file.
		imageCache.put(imageUrl, new SoftReference<Bitmap>(image));
		if (image == null || image.isRecycled()) return;
		
		FileOutputStream out = null;
		try {
			// The file is created before the format is known; a URL not ending in .jpg, .jpeg or
			// .png leaves it empty with no marker, and a later load deletes it when decoding
			// fails.
			out = new FileOutputStream(getCacheFilePath(imageUrl));
			boolean saved = false;
			// PNG ignores the quality of 90, because that format is lossless.
			if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg"))
				saved = image.compress(Bitmap.CompressFormat.JPEG, 90, out);
			else if (imageUrl.endsWith(".png"))
				saved = image.compress(Bitmap.CompressFormat.PNG, 90, out);
			if (saved)
				createOkFile(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 保存bitmap到本地，并做异步处理
	 * @param imageUrl
	 * @param image
	 */
	public void saveBitmapSync(final String imageUrl, final Bitmap image){
		new Thread(){
			@Override
			public void run() {
				// The caller returns at once, and the write and marker happen later on this
				// thread.
				saveBitmap(imageUrl , image);
			}
		}.start();
	}

	public interface ImageLoaderListener {
		/**
		 * 加载完成后回调
		 * @param image
		 */
		public void onCompleted(Bitmap image);
	}
}
