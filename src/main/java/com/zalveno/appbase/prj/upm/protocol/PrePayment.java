/*
 * Builds a prepayment request on /p whose message type and id key both depend on optType. The
 * device, token and user key come through the three requirement setters. fillParams sends them
 * with the channel, price, resource name, optType and the config's tvId and siteId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.PrePaymentData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预支付
 */
public class PrePayment extends ProtocolBase implements IRequreDeviceId, IRequreToken, IRequreUserKey {
	
	private PrePaymentData data;
	/** 支付渠道 */
	private int channel;
	/** 资源编号或计划编号 */
	private String resourceOrPlanId;
	/** 资源名称 */
	private String resourceName;
	/** 金额 */
	private int price;
	/** 用户编号 */
	private String userKey;
	/** Session */
	private String token;
	private String optType;
	/** 设备ID */
	private String deviceId;
	
	/**
	 * Case-sensitive match, and a null optType gives false because the literal is the receiver of
	 * equals.
	 */
	private boolean isGodBuy() {
		return "GodBuy".equals(optType);
	}

	@Override
	public PrePayment setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public PrePayment setToken(String token) {
		this.token = token;
		return this;
	}
	
	@Override
	public PrePayment setUserKey(String userKey) {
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
		// For example, optType "GodBuy" sends type 1104021, while any other value, including null,
		// sends 1104019.
		if (isGodBuy()) {
			return "1104021";
		} else {
			return "1104019";
		}
	}
	
	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("channel", channel);
			j.put("deviceId", deviceId);
			j.put("userKey", userKey);
			j.put("token", token);
			// Must agree with getMessageType: "GodBuy" writes the id as resourceId, and every
			// other optType writes it as planBizId.
			if (isGodBuy()) {
				j.put("resourceId", resourceOrPlanId);
			} else {
				j.put("planBizId", resourceOrPlanId);
			}
			j.put("resourceName", resourceName);
			j.put("price", price);
			j.put("optType", optType);
			j.put("tvId", config.getTvId());
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected PrePayment() {
		super(null, null);
	}
	
}
