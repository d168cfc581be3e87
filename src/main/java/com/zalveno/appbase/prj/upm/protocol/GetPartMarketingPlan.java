/*
 * Requests a limited set of marketing plans from /p, sending the config's tvId and siteId plus
 * topNum.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取部分营销计划
 */
public class GetPartMarketingPlan extends ProtocolBase {
	
	private MarketingPlanData data;
	/**
	 * topNum has no setter here and defaults to 0, and 0 is still written into the body.
	 */
	private int topNum;
	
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
		return "1104023";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("tvId", config.getTvId());
			j.put("siteId", config.getSiteId());
			j.put("topNum", topNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected GetPartMarketingPlan() {
		super(null, null);
	}
	
}
