/*
 * Builds a consumption-record query on /pay. deviceId, token and userKey come through the three
 * requirement setters. fillParams adds the time range, card number, page number and payment type.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.ConsumeQueryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费记录查询
 */
public class ConsumeQuery extends ProtocolBase implements IRequreDeviceId, IRequreToken, IRequreUserKey {
	
	private ConsumeQueryData data;
	private String userKey;
	/** 设备ID */
	private String deviceId;
	/** Session */
	private String token;
	/** 起始时间 */
	private long startTime2;
	/** 结束时间 */
	private long endTime;
	/** 充值卡号 */
	private String cardNo;
	/** 页码 */
	private int pageNo;
	/** 支付方式 */
	private int payType;
	
	@Override
	public ConsumeQuery setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public ConsumeQuery setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public ConsumeQuery setUserKey(String userKey) {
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
		return "1103004";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("deviceId", deviceId);
			j.put("userKey", userKey);
			j.put("token", token);
			// The field startTime2 is written under the key startTime, so the field name and the
			// JSON key differ.
			j.put("startTime", startTime2);
			j.put("endTime", endTime);
			j.put("cardNo", cardNo);
			// pageNo and payType default to 0 when never assigned, and 0 is still sent, since
			// primitives are never dropped.
			j.put("pageNo", pageNo);
			j.put("payType", payType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected ConsumeQuery() {
		super(null, null);
	}
	
}
