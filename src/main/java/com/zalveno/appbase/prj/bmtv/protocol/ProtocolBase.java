/*
 * Subclasses supply a method name and fill a parameter map, and getRequestUrl turns both into the
 * request URL each time it is called. The config is shared, not copied, by the copy constructor,
 * and the null parameters, headers and body leave the query string as the only data the server
 * gets.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.net.Uri;

import com.zalveno.appbase.prj.Protocol;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the bmtv protocols: a GET of the server url, the method name and its suffix, with the
 * parameters of addParams and the app key in the query string; the answer is a JSON object.
 */
public abstract class ProtocolBase extends Protocol {
	private IProtocolConfig config;

	public ProtocolBase(Context context, IProtocolConfig config) {
		super(context);
		this.config = config;
	}

	public ProtocolBase(ProtocolBase other) {
		super(other);
		config = other.config;
	}

	public IProtocolConfig getConfig() {
		return config;
	}

	protected abstract String getMethodName();

	protected abstract void addParams(Map<String, String> params);

	protected String getSuffix() {
		return "";
	}

	@Override
	public String getRequestUrl() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		addParams(params);
		// Example: method SearchContentList, empty suffix and keyword tv give the server URL
		// followed by SearchContentList?appkey=<key>&keyword=tv. The app key always comes first,
		// and the rest keep the order addParams put them in, because the map is a LinkedHashMap.
		Uri.Builder builder = Uri.parse(config.getServerUrl() + getMethodName() + getSuffix()).buildUpon();
		builder.appendQueryParameter("appkey", config.getAppKey());
		// A parameter whose value is null is left out.
		for (Map.Entry<String, String> param : params.entrySet())
			if (param.getValue() != null)
				builder.appendQueryParameter(param.getKey(), param.getValue());
		return builder.build().toString();
	}

	@Override
	public String getCacheKey() {
		return getUrl();
	}

	@Override
	public Map<String, String> getRequestParams() {
		return null;
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public byte[] getCustomBody() {
		return null;
	}
}
