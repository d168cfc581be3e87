/*
 * Builds a request for a video ad. setQuery stores a query string, and getRequestUrl combines it
 * with the fixed ct=xml parameter through AdLinksData.buildUrl and logs the result. setQuery
 * returns this so calls can chain, and it must run before getRequestUrl or the query stays empty.
 * No body, headers or extra request parameters are sent.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;
import com.zalveno.appbase.prj.programinfo.model.AdVideoData;
import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取视频广告
 * 
 */
public class AdVideo extends Protocol{

	/**
	 * Fresh AdVideoData per instance; getModel hands back this same object every call.
	 */
	private AdVideoData model;
	/**
	 * Starts as an empty string rather than null, so buildUrl still receives a string when
	 * setQuery is never called.
	 */
	private String query = "";
	private Map<String, String> params = new HashMap<String, String>();

	public AdVideo(Context context) {
		super(context);
		this.model = new AdVideoData();
		// Every request carries ct=xml, matching getDataType returning 1 rather than the 0
		// used by AdLinks.
		this.params.put("ct", "xml");
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public int getDataType() {
        return 1;
	}

	@Override
	public String getRequestUrl() {
		// Rebuilt on every call, so a later setQuery changes the next URL.
		String url = AdLinksData.buildUrl(this.query, this.params);
		Log.debug("AdVideo", url);
		return url;
	}

	@Override
	public byte[] getCustomBody() {
		return null;
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getRequestParams() {
		return null;
	}

	@Override
	public IModel getModel() {
		return this.model;
	}

	public AdVideo setQuery(String query) {
		// Stored without any check, so a null query reaches buildUrl unchanged.
		this.query = query;
		return this;
	}


}
