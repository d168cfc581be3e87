/*
 * Builds the "GetVerificationCode" request for a mobile number and reads the reply into a
 * VerificationCodeData model, with caching turned off at construction.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.VerificationCodeData;

import java.util.Map;

public class GetVerificationCode extends ProtocolBase {
	private final String protocolName = "GetVerificationCode";
	private String mobile = "";
	private VerificationCodeData verificationCodeData = new VerificationCodeData();

	public GetVerificationCode(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
		// 获取验证码，不需要启用cache
		setCacheable(false);
	}

	@Override
	public IModel getModel() {
		return verificationCodeData;
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// The number goes in as given, so with no setMobile call the empty default is sent.
		params.put("mobile", mobile);
	}

	@Override
	protected String getMethodName() {
		return protocolName;
	}

	public GetVerificationCode setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}
}
