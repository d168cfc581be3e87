/*
 * Describes the request that checks a mobile number against an SMS verification code. setMobile
 * and setSmsCode return this so they chain, addParams writes both values into the request map, and
 * getModel returns the one VerifyMobileNumberData kept for the response.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;

import java.util.Map;

//校验用户手机号码与短信验证码的接口
public class VerifyMobileNumber extends ProtocolBase{

	private final String protocolName = "VerifyMobileNumber";
	private String mobile = "";
	private String smsCode = "";
	private VerifyMobileNumberData data = new VerifyMobileNumberData();
	
	public VerifyMobileNumber(Context context,IProtocolConfig config) {
		super(context,config);
	}

	@Override
	protected String getMethodName() {
		return protocolName;
	}
	public VerifyMobileNumber setSmsCode(String smsCode){
		this.smsCode = smsCode;
		return this;
	}
	public VerifyMobileNumber setMobile(String mobile){
		this.mobile = mobile;
		return this;
	}
	@Override
	protected void addParams(Map<String, String> params) {
		params.put("mobile", mobile);
		// The code goes under the key "sms"; like the mobile number it defaults to an empty string
		// when its setter is never called.
		params.put("sms", smsCode);
	}
	@Override
	public IModel getModel() {
		return data;
	}
}
