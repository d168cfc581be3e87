/*
 * Builds a play-state check for one media resource on /p. deviceId and userKey come through the
 * requirement setters. fillParams sends them with the resource, site, IP, offset, price, type and
 * category fields and the config's tvId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.PlayMediaStateData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否播放媒体状态
 */
public class PlayMediaState extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
	
	private PlayMediaStateData data;
	private String deviceId;
	/** 资源编号 */
	private String resourceId;
	/** 站点编号 */
	private String siteId;
	/** IP */
	private String ip;
	/** 播放时间 */
	private int offSet;
	/** 价钱 */
	private double price;
	/** 资源名字 */
	private String resourceName;
	/** 用户ID */
	private String userKey;
	/** 类型 */
	private int type;
	/** 分类 */
	private String categoryId;
	
	@Override
	public PlayMediaState setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}
	
	@Override
	public PlayMediaState setUserKey(String userKey) {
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
		return "1104025";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("deviceId", deviceId);
			j.put("resourceId", resourceId);
			j.put("siteId", siteId);
			j.put("ip", ip);
			// The offset is turned into text first: an offSet of 90 is sent as "90", not as 90.
			j.put("offSet", String.valueOf(offSet));
			// org.json's put(double) throws JSONException for NaN or infinite prices, which skips
			// every put after this one.
			j.put("price", price);
			j.put("resourceName", resourceName);
			j.put("userKey", userKey);
			j.put("type", type);
			j.put("tvId", config.getTvId());
			j.put("categoryId", categoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected PlayMediaState() {
		super(null, null);
	}
}
