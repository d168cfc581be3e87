/*
 * Describes the request that pairs a user's mobile number with a content id. The setters return
 * this so they chain, addParams copies both values into the request map under "mobile" and
 * "contentid", and getModel returns the one data object kept for the response.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;

import java.util.Map;

//上报用户手机号码与内容id的接口
public class ReportMobileAndContent extends ProtocolBase{

	private final String protocolName = "ReportMobileAndContent";
	private String mobile = "";
	private String contentId = "";
	private ReportMobileAndContentData data = new ReportMobileAndContentData();
	
	public ReportMobileAndContent(Context context,IProtocolConfig config) {
		super(context,config);
	}

	@Override
	protected String getMethodName() {
		return protocolName;
	}
	public ReportMobileAndContent setContentId(String contentId){
		this.contentId = contentId;
		return this;
	}
	public ReportMobileAndContent setMobile(String mobile){
		this.mobile = mobile;
		return this;
	}
	@Override
	protected void addParams(Map<String, String> params) {
		// Both fields start as empty strings, so a setter left uncalled puts an empty value in the
		// map, not null.
		params.put("mobile", mobile);
		params.put("contentid", contentId);
	}
	@Override
	public IModel getModel() {
		return data;
	}
}
