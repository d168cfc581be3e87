package com.zalveno.utils;

/**
 * Get device IP and mac address information.
 * 
 */
public class AndroidNetUtils {
	static

	{
		// The native library must load before either native method below is called.
		System.loadLibrary("androidnet");// 装在动态库
	}

	/**
	 * 此函数用户获得设备或模拟器的网卡mac地址
	 */
	public native String getMacFromJNI();

	/**
	 * 此函数用户获得设备或模拟器的内网ip地址
	 */
	public native String getIpFromJNI();

}
