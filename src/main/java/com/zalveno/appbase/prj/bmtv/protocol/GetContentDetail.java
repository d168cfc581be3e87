/*
 * Asks GetContentDetail for one content by its contentid and exposes a GetContentDetailData model
 * that is kept for the object's life.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;

import java.util.Map;

/**
 * The detail of a content.
 */
public class GetContentDetail extends ProtocolBase {
	private GetContentDetailData model = new GetContentDetailData();
	private String contentId = "";

	public GetContentDetail(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "GetContentDetail";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// contentid is always sent, as "" when setContentId was never called.
		params.put("contentid", contentId);
	}

	@Override
	public GetContentDetailData getModel() {
		return model;
	}

	public GetContentDetail setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}
}
