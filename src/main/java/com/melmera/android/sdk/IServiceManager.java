/*
 * Declares control of a native core service: start it with a data path, disk limit, ports and id,
 * stop it, read its ports, forward battery, quota and network values, and build playable URLs;
 * ServiceManager implements it.
 */
package com.melmera.android.sdk;

import java.util.HashMap;

public interface IServiceManager {

	public abstract int getCoreServiceDataPort();

	public abstract int getCoreServiceControlPort();
	
	public abstract int initCoreService(String packageName, String filePath, int maxDisk, int usePort, int control, int idNumber);

	public abstract int releaseCoreService();

	public abstract boolean checkThisThreadIsMainThread();

	public abstract int setBatteryValue(int param);
	
	public abstract int setLsmQuota(int param);

	public abstract int setNetworkType(int type);
	
	public abstract String getUrl(String srcUrl, String prefix, String code, String outerUniqueID, HashMap otherParams);
}
