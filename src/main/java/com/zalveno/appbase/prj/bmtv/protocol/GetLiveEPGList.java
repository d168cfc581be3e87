/*
 * Builds the "GetLiveEPGList" request. The content ID and time bounds are set by chained setters,
 * addParams copies them and the keyword into the parameter map, and the reply goes to a
 * GetLiveEPGListData model.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;

import java.util.Map;

public class GetLiveEPGList extends ProtocolBase {
	private final String protocolName = "GetLiveEPGList";
	private GetLiveEPGListData liveEpgListData = new GetLiveEPGListData();

	private String keyword = "";
	private String contentId = "";
	private String beginTime = "";
	private String endTime = "";

	public GetLiveEPGList(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	@Override
	public long getExpiryTime() {
		// Replies stay valid for one week: 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still
		// fits in an int before it is added to the long time.
		return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
	}

	@Override
	public IModel getModel() {
		return liveEpgListData;
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// Unlike GetEPGList, every key is put here even when its value is an empty string.
		params.put("keyword", keyword);
		params.put("contentid", contentId);
		params.put("begintime", beginTime);
		params.put("endtime", endTime);
	}

	@Override
	protected String getMethodName() {
		return protocolName;
	}

	public GetLiveEPGList setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public GetLiveEPGList setBeginTime(String beginTime) {
		this.beginTime = beginTime;
		return this;
	}

	public GetLiveEPGList setEndTime(String endTime) {
		this.endTime = endTime;
		return this;
	}
}
