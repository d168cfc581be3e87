/*
 * Keeps one process-wide instance that resolves a destination to a directory, creating the
 * directory when needed, and checks free space before a download is written.
 */
package com.zalveno.download;

import android.content.Context;

import com.zalveno.download.tools.Constants;

import java.io.File;

/**
 * Where downloads are written, and whether there is room for them.
 */
public class StorageManager {

	/**
	 * Built from the application context, so this instance, which lives as long as the process,
	 * holds no activity.
	 */
	private static StorageManager instance;

	private final Context context;

	private StorageManager(Context context) {
		this.context = context;
	}

	public static synchronized StorageManager getInstance(Context context) {
		if (instance == null) {
			instance = new StorageManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * DESTINATION_EXTERNAL is the "Download" directory of the app's external files (of its internal
	 * files while no external storage is mounted); any other destination is the cache directory.
	 * Returns null when the directory can't be made.
	 */
	public File locateDestinationDirectory(int destination) {
		File directory;
		if (destination == Downloads.Impl.DESTINATION_EXTERNAL) {
			File root = context.getExternalFilesDir(null);
			directory = new File(root != null ? root : context.getFilesDir(), Constants.downloadDirectorySuffix);
		} else {
			directory = context.getCacheDir();
		}
		// mkdirs returns false for a directory that already exists, so isDirectory must be tested
		// first; null then means only that creation failed.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			return null;
		}
		return directory;
	}

	/**
	 * A negative length (unknown) always fits.
	 */
	public boolean hasSpace(File directory, long length) {
		// For example, 100 MB usable and a length of 150 MB gives false, while a length of -1
		// gives true whatever the space.
		return length < 0 || directory.getUsableSpace() >= length;
	}
}
