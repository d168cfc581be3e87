/*
 * Requests every marketing plan for this terminal and site from /p, sending only the config's tvId
 * and siteId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取全部营销计划
 */
public class GetAllMarketingPlan extends ProtocolBase {
	
	/**
	 * Shares the MarketingPlanData model type with GetPartMarketingPlan.
	 */
	private MarketingPlanData data;
	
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
		return "1104022";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("tvId", config.getTvId());
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected GetAllMarketingPlan() {
		super(null, null);
	}

}
