/*
 * Returns a video URL for a given page URL and request key.
 */
package com.melmera.android.sdk;

public interface ILocalBusinessManager {
	
	public abstract String getVideoUrl(String pageUrl, String requestKey);
}
