/*
 * Sends a password reset request to base URL + "/um" under message type "1101006". fillParams
 * writes the device id, user key, verification code, phone, config's tvId, new password and mac
 * into the JSON body.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.ChangePasswordData;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends ProtocolBase implements IRequreDeviceId,
		IRequreToken, IRequreUserKey {
	private String phone;
	private String newPassword;
	private String deviceId;
	private String userKey;
	private String verifyCode;
	private String token;
	private String mac;

	private ChangePasswordData data;

	public String getNewPassword() {
		return newPassword;
	}

	@Override
	public ResetPassword setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public ResetPassword setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public IProtocol setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	@Override
	protected String getMessageType() {
		return "1101006";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("deviceId", deviceId);
			json.put("userKey", userKey);
			json.put("verifyCode", verifyCode);
			json.put("phone", phone);
			json.put("tvId", config.getTvId());
			// The JSON key is "newPasswd" even though the field is named newPassword.
			json.put("newPasswd", newPassword);
			json.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Protected, and it hands a null context and config to ProtocolBase.
	 */
	protected ResetPassword() {
		super(null, null);
	}
}
