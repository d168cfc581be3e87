/*
 * Builds a request for the user's capital account summary, posted to /pay. The setters from
 * IRequreDeviceId, IRequreToken and IRequreUserKey fill deviceId, token and userKey. fillParams
 * sends those with phone, and unlike BuyGood it adds nothing from config.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CapitalAccountOverviewData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户资金账户
 */
public class CapitalAccountOverview extends ProtocolBase implements IRequreDeviceId, IRequreUserKey, IRequreToken {
	
	private CapitalAccountOverviewData data;
	/** 手机号 */
	private String phone;
	/** 用户编号 */
	private String userKey;
	/** Session */
	private String token;
	/** 设备ID */
	private String deviceId;
	
	@Override
	public CapitalAccountOverview setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public CapitalAccountOverview setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public CapitalAccountOverview setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return this.config.getBaseUrl() + "/pay";
	}

	@Override
	protected String getMessageType() {
		return "1103003";
	}

	@Override
	protected void fillParams(JSONObject j) {
		// A null phone, userKey, token or deviceId is dropped from the body by org.json rather
		// than written as null.
		try {
			j.put("phone", phone);
			j.put("userKey", userKey);
			j.put("token", token);
			j.put("deviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected CapitalAccountOverview() {
		super(null, null);
	}
	
}
