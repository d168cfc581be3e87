/*
 * Holds the constants that SdkManager and ServiceManager use to copy the native libraries, start
 * the core and build fallback URLs.
 */
package com.melmera.android.sdk.config;

import android.os.Environment;

public class ServiceConfig {
	/**
	 * Resolved once, when the class loads, from the external storage root.
	 */
	public static final String APP_DATA_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/melmera";
	
	public static final int START_CORE_SERVICE_SUCCESS = 0;
	public static final int MAX_DISK_QUOTA = 300;

	public static final int SERVICE_PORT = 32717;
	public static final int LOCAL_PORT = 32719;
	public static final String SO_LIBRARY_NAME = "libys-core.so";
	public static final String JNI_LIBRARY_NAME = "libys-jni.so";
	public static boolean debugOn = true;

	
}
