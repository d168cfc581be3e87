/*
 * Declares reporting of battery and network status, plus a network check that takes a Context.
 */
package com.melmera.android.sdk;

import android.content.Context;

public interface IMonitorManager {
	public abstract int setBatteryValue(int param);
	
	public abstract int setNetworkStatus(int param);
	
	public abstract int checkSystemNetwork(Context context);
	
}
