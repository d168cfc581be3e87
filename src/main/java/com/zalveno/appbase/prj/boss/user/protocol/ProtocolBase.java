/*
 * Shared handling for calls to the user server, which picks the call by a "method" parameter. Each
 * subclass names its method and model; processResponse logs the raw reply, has the subclass parse
 * it, and sets the result isSucceeded reports from the model's isValid.
 */
package com.zalveno.appbase.prj.boss.user.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.boss.user.model.ModelBase;
import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {
	protected ProtocolBase() {
		super((Context) null);
	}

	protected abstract String getMethodName();

	@Override
	public void processResponse(String response) {
		Log.debug("boss.user", response);
		// Cleared first, so an unparseable reply leaves the call failed instead of keeping an
		// earlier result.
		success = false;
		try {
			parseJson(new JSONObject(response));
			// getModel must return a user ModelBase for this cast to hold.
			success = ((ModelBase) getModel()).isValid();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isSucceeded() {
		return success;
	}
	
	protected abstract void parseJson(JSONObject root);
	
	@Override
	public String getRequestUrl() {
		// The user server's address is the system property "boss.user.url".
		return System.getProperty("boss.user.url", "http://127.0.0.1:8080/ceb_business/user.do");
	}
	@Override
	public int getRequestType() {
		return 1;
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
		// A fresh map on every call, which subclasses extend with their own keys.
		Map<String, String> l_params = new HashMap<String, String>();
		l_params.put("method", getMethodName());
		
		return l_params;
	}
	
	/**
	 * Outcome of the last processResponse; false until a reply parses and passes isValid.
	 */
	private boolean success;
}
