/*
 * Builds the "GetUserInfo" request for a mobile number set through a chained setter, and returns a
 * UserInfoData model for the reply.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;

import java.util.Map;

public class GetUserInfo extends ProtocolBase {
	private String mobile = "";
	private UserInfoData userInfoData = new UserInfoData();

	public GetUserInfo(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	@Override
	public long getExpiryTime() {
		// Returns -1 rather than a future time, the same marker GetServerTime uses for a reply
		// that has no expiry time.
		return -1;
	}

	@Override
	public IModel getModel() {
		return userInfoData;
	}

	@Override
	protected void addParams(Map<String, String> params) {
		params.put("mobile", mobile);
	}

	@Override
	protected String getMethodName() {
		return "GetUserInfo";
	}

	public GetUserInfo setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

}
