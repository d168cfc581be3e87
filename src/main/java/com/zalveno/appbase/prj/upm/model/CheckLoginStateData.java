/*
 * Parses a login-state response into account, account type, user key, token, expiry and user name,
 * and exposes four of them through getters; it is read from JSON only.
 */
package com.zalveno.appbase.prj.upm.model;

import org.json.JSONObject;

public class CheckLoginStateData extends ModelBase {
	private String account = "";
	private int accountType;
	private String userKey = "";
	private String token = "";
	private String expireTime = "";
	/**
	 * Unlike the other strings it has no "" initializer, so getUserName returns null until
	 * fromJson succeeds.
	 */
	private String userName;

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			account = jo.optString("account");
			accountType = jo.optInt("accountType");
			userKey = jo.optString("userKey");
			token = jo.optString("token");
			expireTime = jo.optString("expireTime");
			userName = jo.optString("userName");
			return true;
		}
		return false;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getToken() {
		return token;
	}

	public String getUserKey() {
		return userKey;
	}

	public String getUserName() {
		return userName;
	}

}
