/*
 * Constants only, taken from the download callback or given as fixed values, with no state.
 */
package com.zalveno.qdguanghan.activity;

import net.wellenia.service.DownloadCallback;

/**
 * Values that AppDetailActivity shares with the apps and the services it works with.
 */
public class Global {
	/** The progress a download reports when it failed. */
	public static final int NETWORK_DISCONNECTED = DownloadCallback.NETWORK_DISCONNECTED;
	/** The flags a recommended app's detail opens with; -1 adds none. */
	public static final int APP_DETAIL_FLAGS = -1;
	/** The photo viewer of the Zalveno launcher, which shows an app's screenshots. */
	public static final String ZALVENO_PACKAGE_NAME = "com.zalveno.launcher";
	/**
	 * Together with the package name above, it names one component, so the two change together.
	 */
	public static final String ZALVENO_PHOTO_ACTIVITY = "com.zalveno.launcher.PhotoActivity";
}
