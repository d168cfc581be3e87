/*
 * Sends a user registration request to base URL + "/um" under message type "1101004". It writes
 * phone, config's tvId, device id, password, verification code and mac to the JSON body.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.UserRegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends ProtocolBase implements IRequreDeviceId {
	private String phone;
	private String passwd;
	private String deviceId;
	private String verifyCode;
	private String mac;
	private UserRegisterData data;

	public String getPasswd() {
		return passwd;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public UserRegister setDeviceId(String deviceId) {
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
		return "1101004";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("phone", phone);
			json.put("tvId", config.getTvId());
			json.put("deviceId", deviceId);
			json.put("passwd", passwd);
			// A field that is still null is omitted, because Android's JSONObject.put removes the
			// key for a null value.
			json.put("verifyCode", verifyCode);
			json.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Protected, and it hands a null context and config to ProtocolBase.
	 */
	protected UserRegister() {
		super(null, null);
	}
}
