/*
 * Logs the device in, sending the client id with the user id and token stored by the last
 * successful TVGetToken. Both are "" when none was stored, so TVGetToken must succeed first.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.TVLoginData;

import java.util.Map;

/**
 * Logs the device in with the user id and token TVGetToken got.
 */
public class TVLogin extends ProtocolBase {
	private TVLoginData loginData = new TVLoginData();

	public TVLogin(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "TVLogin";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		params.put("tvid", getConfig().getClientId());
		params.put("userid", TVGetToken.getUserId(getContext()));
		params.put("user_token", TVGetToken.getUserToken(getContext()));
	}

	@Override
	public TVLoginData getModel() {
		return loginData;
	}
}
