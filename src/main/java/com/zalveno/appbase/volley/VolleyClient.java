/*
 * Holds one process-wide Volley RequestQueue, created lazily on the first getRequestQueue call and
 * reused by every request until shutdown discards it. Creation picks the HTTP stack, using either
 * default trust or a bundled trust store depending on a build flag. It then backs the queue with a
 * disk cache and two network threads, and clears that cache if the device clock has moved back
 * since the last creation.
 */
package com.zalveno.appbase.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zalveno.appbase.BuildConfig;
import com.zalveno.appbase.R;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class VolleyClient{
	private static VolleyClient instance = new VolleyClient();
	private RequestQueue requestQueue;
	
	
	private VolleyClient(){
		requestQueue = null;
	}
	
	/**
	 * 当前时间早于上次记录的时间戳时清除缓存
	 * @param context
	 */
	private void clearCacheIfExpired(Context context) {
		// Example: a stored 1000 and a current 900 clears the cache, while on first launch the
		// stored default of 0 never triggers it. The current time is saved each time a queue is
		// created.
		SharedPreferences sharedPreferences = context.getSharedPreferences("AppBase", Context.MODE_PRIVATE);
		long lastLaunchTimeStamp = sharedPreferences.getLong("timeStamp", 0);
		long currentTimeStamp = System.currentTimeMillis();
		if (currentTimeStamp < lastLaunchTimeStamp) {
			clearCache();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("timeStamp", System.currentTimeMillis());
		editor.commit();
	}
	
	public static VolleyClient getInstance(){
		return instance;
	}
	
	/**
	 * 清除缓存
	 */
	public void clearCache() {
		if (requestQueue == null) return;
		Cache cache = requestQueue.getCache();
		if (cache == null) return;
		cache.clear();
	}
	
	@SuppressLint("NewApi")
	public synchronized RequestQueue getRequestQueue(Context context){
		if(requestQueue==null){
			HurlStack httpStack = new HurlStack();
			if(Boolean.FALSE.equals(BuildConfig.USE_DEFAULT_TRUST_STORE)){
				try {
					// Any failure while reading the store or building the SSL context is printed
					// and leaves the default HurlStack in place.
					InputStream clientKeyStore = context.getResources().openRawResource(R.raw.truststore);
					KeyStore keyStore = KeyStore.getInstance("BKS");
					keyStore.load(clientKeyStore, "KEYSTORE_PASSWORD".toCharArray());
					clientKeyStore.close();
					String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
					tmf.init(keyStore);
					
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, tmf.getTrustManagers(), null);
					httpStack = new HurlStack(null, sslContext.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BasicNetwork network = new BasicNetwork(httpStack);
			File cacheDir = new File(context.getCacheDir(),"AppBase");
			// A 10 MiB cap, 10,485,760 bytes, for the cache kept in the AppBase folder under the
			// app's cache directory.
			int diskCacheSize = 10*1024*1024;
			requestQueue = new RequestQueue(new DiskBasedCache(cacheDir,diskCacheSize), network, 2);
			requestQueue.start();
			// Must follow the assignment above, because clearCache does nothing while requestQueue
			// is null.
			clearCacheIfExpired(context);
		}
		return requestQueue;
	}
	
	public void shutdown() {
		if (requestQueue != null) {
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
			// Cleared so that the next getRequestQueue call builds and starts a new queue.
			requestQueue = null;
		}
	}
}
