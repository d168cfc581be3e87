package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ProtocolBase implements IRequreDeviceId {
	
	private LoginData data = new LoginData();
	
	// 设备
	private String deviceId = "";
	private String mac = "";
	
	/**
	 * The only public constructor among these protocols; it hands the Android context and config
	 * straight to ProtocolBase.
	 */
	public Login(Context ctx, IUpmProtocolConfig config) {
		super(ctx, config);
	}
	
	@Override
	public Login setDeviceId(String id) {
		deviceId = id;
		return this;
	}
	
	public Login setMac(String mac) {
		this.mac = mac;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	/**
	 * Runs the base class handling first and checks isSucceeded() only afterward. The saved values
	 * are read from this.data, not from the parameter, which shadows the field with the raw
	 * response string.
	 */
	@Override
	public void processResponse(String data) {
		super.processResponse(data);
		if(isSucceeded()) {
			// 保存配置
			saveEncryptVersion(getContext(), this.data.getEncryptV());
			savePublicKey(getContext(), this.data.getPublicKey());
		}
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	@Override
	protected String getMessageType() {
		return "1101002";
	}

	/**
	 * Overrides the base version and always reports 0 for this request.
	 */
	@Override
	protected String getEncryptVersion() {
		return "0";
	}
	
	/**
	 * deviceId and mac start as empty strings, so the keys are sent with empty values even when
	 * the setters were never called.
	 */
	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("deviceId", deviceId);
			j.put("tvId", config.getTvId());
			j.put("mac", mac);
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
