/*
 * Prepares the native libraries and starts or stops the core through ServiceManager.
 * init(customerId) runs once per release cycle. On a new thread it copies the JNI and core
 * libraries from the app's lib folder into its files folder, stores customerId as the prefix, then
 * calls initCoreService with APP_DATA_DIRECTORY, MAX_DISK_QUOTA and ports 0, which select the
 * default ports. release stops the core only after init has run, and it lets init run again. The
 * inited flag is static, so every caller shares it.
 */
package com.melmera.android.sdk.manager;

import android.app.Application;
import android.content.Context;

import com.melmera.android.sdk.ISdkManager;
import com.melmera.android.sdk.config.ServiceConfig;
import com.melmera.android.sdk.util.FileUtil;
import com.melmera.android.sdk.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class SdkManager implements ISdkManager {
	
	Application mApplication;
	Context mContext;
	
	private static SdkManager instance;
	private SdkManager(Application application){
		mApplication = application;
		mContext = mApplication.getApplicationContext();
	}
	/**
	 * Only the first call's Application is kept; later arguments are ignored.
	 */
	public static SdkManager getInstance(Application application){
		if(instance == null){
			instance = new SdkManager(application);
		}
		return instance;
	}
	public static final String TAG = "p2p";
 
	@Override
	public void init(final int customerId) {
		if(!inited){
			// Set before the thread starts, so a second init during startup returns at once
			// instead of copying the libraries and starting the core again.
			inited = true;
			Thread task = new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.debug(TAG, "exec prepareLibrary fun");
					prepareLibrary(mApplication, getAppPackageName());
					ServiceManager.getInstance(mContext).setPrefix(customerId);
					ServiceManager.getInstance(mContext).initCoreService(getAppPackageName(), ServiceConfig.APP_DATA_DIRECTORY, ServiceConfig.MAX_DISK_QUOTA, 0, 0, customerId);
				}
			});
			task.start();
		}
	}

	@Override
	public void release() {
		if(inited){
			ServiceManager.getInstance(mContext).releaseCoreService();
		}
		// Cleared even when nothing was started, so the next init always runs.
		inited = false;
	}
	private static boolean inited = false;
	
	
	
	public boolean prepareLibrary(Application application, String packageName){
		boolean success = true;
		
		File destPath = application.getFilesDir();
		String sourceLocationDlJNI = "/data/data/" + packageName + "/lib/" + ServiceConfig.JNI_LIBRARY_NAME;
		String sourceLocationLibrary = "/data/data/" + packageName + "/lib/" + ServiceConfig.SO_LIBRARY_NAME;

		String destDataDlJNI = "/data/data/" + packageName + "/files/" + ServiceConfig.JNI_LIBRARY_NAME;
		String destDataFileCore = "/data/data/" + packageName + "/files/" + ServiceConfig.SO_LIBRARY_NAME;
		
		File fileDataDlJNI = new File(destDataDlJNI);
		File fileDataCore = new File(destDataFileCore);
		// The APK file's modification time serves as the install or update time compared below.
		long installTime = new File(application.getPackageCodePath()).lastModified();
		try{
			// Existing copies are replaced when the app was installed or updated after they were copied.
			if(!destPath.exists() && !destPath.isDirectory()){
				destPath.mkdir();
			}
			if(!fileDataDlJNI.exists() || fileDataDlJNI.lastModified() < installTime){
				FileUtil.copyFile(sourceLocationDlJNI, destDataDlJNI);
			}
			if(!fileDataCore.exists() || fileDataCore.lastModified() < installTime){
				FileUtil.copyFile(sourceLocationLibrary, destDataFileCore);
			}
		}catch(IOException e){
			e.printStackTrace();
			success = true;
		}
		return success;
	}
	
	/**
	 * Returns 0 until ServiceManager.getInstance(Context) has created the instance, which init
	 * does on its thread.
	 */
	public static int getSdkPrefix(){
		ServiceManager serviceManager = ServiceManager.getInstance();
		return serviceManager == null ? 0 : serviceManager.getPrefix();
	}
	
	public String getAppPackageName(){
		return mContext.getPackageName();
	}

	
}
