/*
 * Shared request and reply handling for the pay server. Setters fill "type", "tvid" and "userkey",
 * which getRequestParams puts into a fresh map that each subclass extends. processResponse logs
 * the raw reply, lets the subclass parse it into its model, then takes that model's isOk as the
 * result isSucceeded reports.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.boss.pay.model.ModelBase;
import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {
	// The pay server's address is the system property "boss.pay.url".
	final private String url = System.getProperty("boss.pay.url", "http://127.0.0.1:8080/ceb_business/Alipay/AlipayBusiness");
	
	/**
	 * Outcome of the last processResponse; it stays false until a reply has parsed and passed
	 * isOk.
	 */
	private boolean loggedIn = false;
	private String type = "";
	private String tvid = "";
	private String userKey = "";

	public ProtocolBase setTvid(String tvid) {
		this.tvid = tvid;
		return this;
	}

	public ProtocolBase setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	protected ProtocolBase setType(String type) {
		this.type = type;
		return this;
	}
	
	public ProtocolBase(Context context) {
		super(context);
	}
	
	@Override
	public boolean isSucceeded() {
		return loggedIn;
	}

	protected abstract void parseJson(JSONObject root);

	@Override
	public void processResponse(String response) {
		Log.debug("boss.pay", response);
		// Reset first, so a reply that is not valid JSON leaves the request failed instead of
		// keeping an earlier result.
		loggedIn = false;
		try {
			parseJson(new JSONObject(response));
			// getModel must return a pay ModelBase for this cast to hold.
			loggedIn = ((ModelBase) getModel()).isOk();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getExpiryTime() {
		return 0;
	}

	@Override
	public byte[] getCustomBody() {
		return null;
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getRequestParams() {
		// A new map on every call, so subclasses add their keys without touching another request's
		// parameters.
		Map<String, String> l_params = new HashMap<String, String>();
		l_params.put("type", type);
		l_params.put("tvid", tvid);
		l_params.put("userkey", userKey);

		return l_params;
	}

	@Override
	public String getRequestUrl() {
		return url;
	}

	@Override
	public int getRequestType() {
		return 1;
	}
}
