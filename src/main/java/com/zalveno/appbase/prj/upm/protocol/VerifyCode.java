/*
 * Requests a verification code from base URL + "/um" under message type "1101003". It sends phone,
 * device id, config's tvId and type.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.VerifyCodeData;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends ProtocolBase implements IRequreDeviceId {
	private String phone;
	private String deviceId;
	private int type;
	private VerifyCodeData data;

	@Override
	public VerifyCode setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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
		return "1101003";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("phone", phone);
			json.put("deviceId", deviceId);
			json.put("tvId", config.getTvId());
			// type is an int, so it is always sent as a JSON number, 0 when never set.
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected VerifyCode() {
		super(null, null);
	}
}
