/*
 * Sends a card recharge request to base URL + "/pay" under message type "1103005". Token, device
 * id and user key arrive through chainable setters that return this, and fillParams writes them
 * into the JSON body with the remaining fields and config's tvId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.RechargeCardData;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCard extends ProtocolBase implements IRequreDeviceId,
        IRequreToken, IRequreUserKey {

	private String phone;
	private String cardNo;
	private String psw;
	private String token;
	private String changePs;
	private String deviceId;

	private String userKey;
	private RechargeCardData data;

	@Override
	public RechargeCard setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public RechargeCard setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public RechargeCard setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/pay";
	}

	@Override
	protected String getMessageType() {
		return "1103005";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			// Android's JSONObject.put drops the key when the value is null, so any field still
			// null is left out of the body instead of being sent as null.
			json.put("userkey", userKey);
			json.put("phone", phone);
			json.put("cardNo", cardNo);
			json.put("psw", psw);
			json.put("token", token);
			json.put("tvId", config.getTvId());
			json.put("deviceId", deviceId);
			json.put("changePs", changePs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Protected, and it passes a null context and config to ProtocolBase.
	 */
	protected RechargeCard() {
		super(null, null);
	}
}
