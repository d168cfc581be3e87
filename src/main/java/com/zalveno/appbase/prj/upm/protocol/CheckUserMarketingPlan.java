/*
 * Builds a check of the user's marketing plan on /p. userKey and token come through IRequreUserKey
 * and IRequreToken, and fillParams adds the config's siteId to them.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CheckUserMarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证用户营销计划
 */
public class CheckUserMarketingPlan extends ProtocolBase implements IRequreToken, IRequreUserKey {

	private CheckUserMarketingPlanData data;
	/** 用户编号 */
	private String userKey;
	private String token;
	
	@Override
	public CheckUserMarketingPlan setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public CheckUserMarketingPlan setToken(String token) {
		this.token = token;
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
		return "1104015";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("userKey", userKey);
			j.put("token", token);
			// siteId is read from config each time the body is filled, not stored on the instance.
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected CheckUserMarketingPlan() {
		super(null, null);
	}
	
}
