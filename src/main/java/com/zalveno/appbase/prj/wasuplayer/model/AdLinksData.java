/*
 * Reads a JSON reply into advertisement addresses: eight page-level links from the "adUrls" object
 * and three video links, keyed by quality, from the "adVideo" object. Every field starts as an
 * empty string. A field is replaced only when its object is present, and a missing key inside that
 * object also gives an empty string.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import org.json.JSONObject;

public class AdLinksData extends ModelBase{
	private String bootUrl = "";
	private String bootFlashUrl = "";
	private String recommendUrl = "";
	private String playStopUrl = "";
	private String broadcastControlAd1Url = "";
	private String broadcastControlAd2Url = "";
	private String broadcastControlAd3Url = "";
	private String broadcastControlAd4Url = "";
	private String sdUrl = "";
	private String cdUrl = "";
	private String hdUrl = "";

	@Override
	public boolean fromJson(JSONObject json) {
		// Runs before the null check, so ModelBase keeps the latest object even when it is null.
		super.fromJson(json);
		if(json == null)
			return false;
		
		JSONObject adUrls = json.optJSONObject("adUrls");
		if(adUrls != null){
			bootUrl = adUrls.optString("boot", "");
			bootFlashUrl = adUrls.optString("boot_flash", "");
			recommendUrl = adUrls.optString("recommend", "");
			playStopUrl = adUrls.optString("play_stop", "");
			broadcastControlAd1Url = adUrls.optString("broadcast_control_ad1", "");
			broadcastControlAd2Url = adUrls.optString("broadcast_control_ad2", "");
			broadcastControlAd3Url = adUrls.optString("broadcast_control_ad3", "");
			broadcastControlAd4Url = adUrls.optString("broadcast_control_ad4", "");
		}
		
		JSONObject adVideo = json.optJSONObject("adVideo");
		if(adVideo != null){
			sdUrl = adVideo.optString("sd", "");
			cdUrl = adVideo.optString("cd", "");
			hdUrl = adVideo.optString("hd", "");
		}
				
		return true;
	}
}
