/*
 * Builds a price enquiry for one resource on /p. The user, device and token values come through
 * the requirement setters. fillParams sends them with the resource, phone, siteId and tvid, and
 * adds an order type code only when one is set.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.EnquiryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 询价
 */
public class Enquiry extends ProtocolBase implements IRequreDeviceId, IRequreToken, IRequreUserKey {
	
	/**
	 * Maps each order type to the integer code sent on the wire: ONLINE 0, DOWNLOAD 1, UNKNOWN -1.
	 */
	public static enum OrderType {
		/** 在线点播 */
		ONLINE(0),
		/** 下载 */
		DOWNLOAD(1),
		/** 未知 */
		UNKNOWN(-1),;

		private int code;

		private OrderType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}
	
	private EnquiryData data;
	/** 资源编号 */
	private String resourceId;
	/** 资源名称 */
	private String resourceName;
	/** 用户编号 */
	private String userKey;
	/** 手机号 */
	private String phone;
	/** 设备ID */
	private String deviceId;
	/** Session */
	private String token;
	/** 订购类型 */
	private OrderType orderType;
	
	@Override
	public Enquiry setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public Enquiry setToken(String token) {
		this.token = token;
		return this;
	}
	
	@Override
	public Enquiry setUserKey(String userKey) {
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
		return "1104011";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("siteId", config.getSiteId());
			j.put("resourceId", resourceId);
			j.put("resourceName", resourceName);
			j.put("userKey", userKey);
			j.put("phone", phone);
			j.put("deviceId", deviceId);
			j.put("token", token);
			// With orderType null the key is skipped entirely; DOWNLOAD, for example, puts
			// orderType: 1.
			if (orderType != null) {
				j.put("orderType", orderType.getCode());
			}
			// The terminal id goes under the lower-case key tvid here, where the sibling requests
			// write tvId.
			j.put("tvid", config.getTvId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected Enquiry() {
		super(null, null);
	}
}
