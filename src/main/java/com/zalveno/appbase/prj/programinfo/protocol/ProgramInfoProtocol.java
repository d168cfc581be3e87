package com.zalveno.appbase.prj.programinfo.protocol;

import android.text.TextUtils;

import com.zalveno.appbase.prj.programinfo.model.ProgramInfoData;

/**
 *  获取影片信息
 */
public class ProgramInfoProtocol extends ProtocolBase {

	/**
	 * Shared by every instance; a null or empty value is replaced with the default, the system
	 * property "programinfo.host", on the next getRequestUrl.
	 */
	public static String host = System.getProperty("programinfo.host", "127.0.0.1:8080");

	private String assetId;
	private ProgramInfoData data = new ProgramInfoData();

	public ProgramInfoProtocol(String assetId) {
		this.assetId = assetId;
	}

	@Override
	public String getRequestUrl() {
		if(host == null || TextUtils.isEmpty(host)) {
			host = System.getProperty("programinfo.host", "127.0.0.1:8080");
		}
		// A null assetId is formatted as the text "null" in the URL.
		return String.format("%s%s%s%s", "http://" , host, "/XmlData/PlayData?assetId=", assetId);
	}

	@Override
	public ProgramInfoData getModel() {
		return data;
	}
}
