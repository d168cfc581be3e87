/*
 * Builds the "GetSaleDetail" request for one content ID set through a chained setter, and returns
 * a GetSaleDetailData model for the reply.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;

import java.util.Map;

public class GetSaleDetail extends ProtocolBase {
	private GetSaleDetailData saleDetailData = new GetSaleDetailData();
	private String contentId = "";

	public GetSaleDetail(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
		// Gives this request the tag "GetSaleDetail", the same string as its method name.
		setTag("GetSaleDetail");
	}

	@Override
	public long getExpiryTime() {
		// As in GetLiveEPGList, replies stay valid for 604,800,000 ms, which is one week.
		return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
	}

	@Override
	public IModel getModel() {
		return saleDetailData;
	}

	@Override
	protected void addParams(Map<String, String> params) {
		params.put("contentid", contentId);
	}

	@Override
	protected String getMethodName() {
		return "GetSaleDetail";
	}

	public GetSaleDetail setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

}
