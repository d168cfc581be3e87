/*
 * Builds a purchase request for one good and posts it to the base URL plus /pay. deviceId and
 * userKey arrive through the IRequreDeviceId and IRequreUserKey setters, which return this for
 * chaining. fillParams writes them with phone, fee, good and subject fields and the config's tvId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.BuyGoodData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买产品
 */
public class BuyGood extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
	
	private BuyGoodData data;
	/** 设备ID */
	private String deviceId;
	/** 用户编号 */
	private String userKey;
	/** 手机号 */
	private String phone;
	/** 商品金额 */
	private int totalFee;
	/** 商品编号 */
	private String goodKey;
	/** 商品名字 */
	private String goodName;
	/** 订单标题 */
	private String subject;
	
	@Override
	public BuyGood setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}
	
	@Override
	public BuyGood setUserKey(String userKey) {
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
		return "1103002";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("deviceId", deviceId);
			j.put("userKey", userKey);
			j.put("tvId", this.config.getTvId());
			j.put("phone", phone);
			// The fee is sent under the key totoalFee exactly as spelled here, so renaming this
			// string changes what the request carries.
			j.put("totoalFee", totalFee);
			j.put("goodKey", goodKey);
			j.put("goodName", goodName);
			j.put("subject", subject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected BuyGood() {
		super(null, null);
	}

}
