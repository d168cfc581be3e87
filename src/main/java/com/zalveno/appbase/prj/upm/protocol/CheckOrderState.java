/*
 * Builds an order-state query on /p that sends bizId with the userKey and deviceId supplied
 * through the two requirement interfaces. Each setter returns this, so both can be chained before
 * the request is sent.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CheckOrderStateData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderState extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
	
	private CheckOrderStateData data;
	private String userKey;
	
	/** 设备ID */
	private String deviceId;
	/**
	 * bizId has no setter in this class, so it is sent only if it is assigned elsewhere.
	 */
	private String bizId;
	
	@Override
	public CheckOrderState setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public CheckOrderState setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}
	
	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/p";
	}

	@Override
	protected String getMessageType() {
		return "1104020";
	}

	@Override
	protected void fillParams(JSONObject j) {
		// bizId is written first, but key order in a JSONObject carries no meaning.
		try {
			j.put("bizId", bizId);
			j.put("userKey", userKey);
			j.put("deviceId", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected CheckOrderState() {
		super(null, null);
	}

}
