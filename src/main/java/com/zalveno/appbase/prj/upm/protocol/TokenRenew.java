/*
 * Sends a token renewal request to base URL + "/um" under message type "1102016". Its public
 * constructor passes the real context and config to ProtocolBase, so the shared key can be
 * reloaded from preferences.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.TokenRenewData;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRenew extends ProtocolBase implements IRequreDeviceId,
        IRequreToken, IRequreUserKey {
	/**
	 * Defaults of "" keep userKey, deviceId and token present in the JSON body even when their
	 * setters are not called.
	 */
	private String deviceId = "";
	private String token = "";
	private String userKey = "";

	/**
	 * Created eagerly, so getModel never returns null.
	 */
	private TokenRenewData data = new TokenRenewData();

	public TokenRenew(Context context, IUpmProtocolConfig config) {
		super(context, config);
	}

	@Override
	public TokenRenew setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public TokenRenew setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public TokenRenew setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	@Override
	protected String getMessageType() {
		return "1102016";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("userKey", userKey);
			json.put("deviceId", deviceId);
			json.put("token", token);
			// This request uses the lowercase key "tvid".
			json.put("tvid", config.getTvId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
