/*
 * Builds the request address by appending the non-empty player, video and class identifiers to
 * baseUrl as a URL-encoded query. The reply is parsed into a FreePlayUrlData model with data type
 * 2, and no body, headers or parameters are sent.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.wasuplayer.model.FreePlayUrlData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FreePlayUrlProtocol extends Protocol{
	
	private String playerId;
	private String videoId;
	private String classId;
	private String baseUrl;
	
	private FreePlayUrlData data = new FreePlayUrlData();
	
	/**
	 * Each non-empty value adds "key=value&", so a trailing '&' remains: baseUrl "B", playerId "a
	 * b" and videoId "7" give "B?playerId=a+b&videoId=7&".
	 */
	private String buildUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			if (!TextUtils.isEmpty(playerId)) {
				sb.append(URLEncoder.encode("playerId", "UTF-8")).append('=').append(URLEncoder.encode(playerId, "UTF-8")).append('&');
			}
			
			if (!TextUtils.isEmpty(videoId)) {
				sb.append(URLEncoder.encode("videoId", "UTF-8")).append('=').append(URLEncoder.encode(videoId, "UTF-8")).append('&');
			}
			
			if (!TextUtils.isEmpty(classId)) {
				sb.append(URLEncoder.encode("classId", "UTF-8")).append('=').append(URLEncoder.encode(classId, "UTF-8")).append('&');
			}
			
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this path is not expected; any pairs already
			// appended would still be used.
			e.printStackTrace();
		}
		
		if (sb.length() > 0) {
			// The query is added to a copy, so the baseUrl field stays as set; with a null baseUrl
			// the result starts with "null".
			return baseUrl + "?" + sb.toString();
		}
		return baseUrl;
	}

	@Override
	public String getRequestUrl() {
		return buildUrl();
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
		return data;
	}

	@Override
	public int getDataType() {
		return 2;
	}

	protected FreePlayUrlProtocol() {
		super((Context) null);
	}

}
