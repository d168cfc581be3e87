/*
 * Drives the native core either through a bound ISupervisor service or through a local
 * SDKInterface. The setters, the thread check and getUrl use mService when the ServiceConnection
 * has set it, and mInterface otherwise; the setters return -1 when no call completes.
 * initCoreService loads the library, starts the core and saves the ports, and releaseCoreService
 * stops it. The service handle, ports and prefix are static, so they survive the context swaps
 * that getInstance(Context) makes.
 */
package com.melmera.android.sdk.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.melmera.android.sdk.IServiceManager;
import com.melmera.android.sdk.config.ServiceConfig;
import com.melmera.android.sdk.service.ISupervisor;
import com.melmera.android.sdk.wrapper.SDKInterface;

import java.util.HashMap;

public class ServiceManager implements IServiceManager{
	private static ServiceManager instance;
	/**
	 * Builds the singleton once and replaces its context on every call, so later init and release
	 * calls use the last caller's context.
	 */
	public static ServiceManager getInstance(Context context){
		if(instance == null){
			instance = new ServiceManager(context);
		}
		instance.mContext = context;
		return instance;
	}
	/**
	 * Returns null until getInstance(Context) has run; SdkManager.getSdkPrefix turns that into
	 * prefix 0.
	 */
	public static ServiceManager getInstance(){
		return instance;
	}
	private Context mContext;
	public ServiceManager(Context context){
		mContext = context;
	}
	
	/**
	 * Set and cleared only by mConnection's callbacks; while it is null, the delegating methods go
	 * through mInterface.
	 */
	static ISupervisor mService;
	public static final boolean mServiceEnable = false;
	private ServiceConnection mConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ISupervisor.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
	
	/**
	 * These stay 0 until a successful initCoreService calls savePort.
	 */
	private static int RunDataPort = 0;
	private static int RunControlPort = 0;
	private static int mPrefix = 0;
	
	private SDKInterface mInterface = new SDKInterface();
	
	@Override
	public int getCoreServiceDataPort() {
		return RunDataPort;
	}
	@Override
	public int getCoreServiceControlPort() {
		return RunControlPort;
	}
	
	@Override
	public boolean checkThisThreadIsMainThread() {
		int status = -1;
		if(mService == null){
			if(mInterface != null){
				// With no service and no interface, status stays -1 and the result is false.
				status = mInterface.checkIsCoreThread(ServiceConfig.APP_DATA_DIRECTORY);
			}
		}else{
			// a failed service call still counts as the main thread
			status = 0;
			try{
				status = mService.checkIsCoreThread(ServiceConfig.APP_DATA_DIRECTORY);
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		return status == 0 ? true : false;
	}
	@Override
	public int initCoreService(String packageName, String filePath, int maxDisk, int usePort, int control, int idNumber) {
		// The library loads before init. If init throws UnsatisfiedLinkError, -1 is returned and
		// the saved ports keep their earlier values.
		mInterface.loadLibrary(mContext, true);
		try{
			mInterface.init(mContext, filePath, maxDisk, usePort, control, idNumber);
		}catch(UnsatisfiedLinkError e) {
			// The library did not load, so the core is not started.
			e.printStackTrace();
			return -1;
		}
		savePort(usePort, control);
		return ServiceConfig.START_CORE_SERVICE_SUCCESS;
	}
	/**
	 * A 0 argument selects the default port: savePort(0, 0) stores 32717 and 32719, and
	 * savePort(8080, 0) stores 8080 and 32719.
	 */
	public void savePort(int usePort, int control){
		RunDataPort = usePort;
		RunControlPort = control;
		if(usePort == 0){
			RunDataPort = ServiceConfig.SERVICE_PORT;
		}
		if(control == 0){
			RunControlPort = ServiceConfig.LOCAL_PORT;
		}
	}	

	@Override
	public int releaseCoreService() {
		
		Log.d(SdkManager.TAG, "release core service");
		// Returns START_CORE_SERVICE_SUCCESS whatever release does, and leaves the saved ports
		// unchanged.
		mInterface.release(mContext);
		return ServiceConfig.START_CORE_SERVICE_SUCCESS;
	}
	@Override
	public int setBatteryValue(int status) {
		// Stays -1 when mService and mInterface are both null, or when the service call throws.
		int ret = -1;
		if(mService == null){
			if(mInterface != null){
				ret = mInterface.setBattery(status);
			}
		}else{
			try{
				ret = mService.setBattery(status);
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			Log.d(SdkManager.TAG, "set Battery: " + status);
		}
		return ret;
		
	}
	
	@Override
	public int setLsmQuota(int status) {
		Log.d(SdkManager.TAG, "setLsmQuota = " + status);
		int ret = -1;
		if(mService == null){
			if(mInterface != null){
				ret = mInterface.setQuota(status);
			}
		}else{
			try{
				ret = mService.setQuota(status);
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			
		}
		return ret;
	}
	@Override
	public int setNetworkType(int status) {
		int ret = -1;
		if(mService == null){
			if(mInterface != null){
				ret = mInterface.setNetWork(status);
			}
		}else{
			try{
				ret = mService.setNetWork(status);
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			Log.d(SdkManager.TAG, "set network success: " + status);
		}
		return ret;
	}
	/*
	 * Builds the playing url for the source url; falls back to the local service port
	 * when the core returns nothing.
	 */
	@Override
	public String getUrl(String pLiveURL, String prefix, String pstrRentQueryRet, String pstrUUID, HashMap fixedParams){
		String url = "";
		if(pLiveURL.contains("http")){
			pLiveURL = pLiveURL.replaceAll("http.*://", "");
		}
		// Only the local path gets the encoded source; the service path receives the stripped,
		// unencoded URL.
		String source = SDKInterface.encodeURIComponent(pLiveURL);
		String append = SDKInterface.getArgString(prefix, pstrRentQueryRet, fixedParams);
		if(mService == null){
			if(mInterface != null){
				url = mInterface.getUrlV1(source, pstrUUID, append);
			}
		}else{
			try{
				url = mService.getUrl(pLiveURL, pstrUUID, append);
			}catch(Exception e){
				e.printStackTrace();
			}catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
		// The fallback uses the fixed SERVICE_PORT. For "host/a.m3u8" and UUID "u1" it builds a
		// loopback URL on port 32717 with path /hls/user/u1, then "?url=", the encoded source and
		// append. Any other source gets /vod/user/ instead.
		if(TextUtils.isEmpty(url)){
			if(pLiveURL.toLowerCase().endsWith(".m3u8")){
				url = "http://127.0.0.1:" + ServiceConfig.SERVICE_PORT + "/hls/user/" + pstrUUID + "?url=" + source + append;
			}else{
				url = "http://127.0.0.1:" + ServiceConfig.SERVICE_PORT + "/vod/user/" + pstrUUID + "?url=" + source + append;
			}
		}
		return url;
		
	}
	public int getPrefix() {
		return mPrefix;
	}
	/**
	 * Writes the static mPrefix through an instance; SdkManager.init stores the customer id here
	 * before it starts the core.
	 */
	public void setPrefix(int prefix) {
		ServiceManager.mPrefix = prefix;
	}

	/***
	 * JNI Method below.
	 */
	
	public native int initMelmera(String srcUrl, String prefix, int pstrRentQueryRet, int i, int j, int k);
	public native int releaseMelmera();
	public native int setBattery(int param);
	public native int setNetWork(int param);
	public native int setQuota(int param);
	public native String versionJni();
	public native String versionMelmera();
	public native int checkIsCoreThread(String param);
}
