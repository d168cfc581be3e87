/*
 * Builds a login request sent to the base URL plus "/um" under a fixed message type, with phone,
 * password, device id, TV id and MAC written as JSON parameters. Phone and password are fixed at
 * construction; the device id arrives through setDeviceId, which returns this for chaining.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.UserLoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends ProtocolBase implements IRequreDeviceId {
	private String phone;
	private String mac;
	private String deviceId;
	private String passwd;
	private UserLoginData data = new UserLoginData();

	public String getPasswd() {
		return passwd;
	}

	public String getPhone() {
		return phone;
	}

	@Override
	public UserLogin setDeviceId(String deviceId) {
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
		return "1102005";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("phone", phone);
			json.put("passwd", passwd);
			json.put("deviceId", deviceId);
			json.put("tvId", config.getTvId());
			json.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected UserLogin(Context context, IUpmProtocolConfig config, String phone, String passwd) {
		super(context, config);
		this.phone = phone;
		this.passwd = passwd;
	}
}
