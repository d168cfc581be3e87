/*
 * Builds a request on /p that sends a site id and the user key set through IRequreUserKey.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CheckADFreeData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckADFree extends ProtocolBase implements IRequreUserKey {
	
	private CheckADFreeData data;
	/**
	 * This is the class's own field, not config.getSiteId(), so the body carries whatever is
	 * stored here, and nothing for the key if it is null.
	 */
	private String siteId;
	private String userKey;
	
	@Override
	public CheckADFree setUserKey(String key) {
		userKey = key;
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
		return "1104028";
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("siteId", siteId);
			j.put("userKey", userKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected CheckADFree() {
		super(null, null);
	}
	
}
