/*
 * Describes a request for ad link templates at a caller-supplied URL with no body, headers or
 * parameters. getModel returns the one AdLinksData created in the constructor, so every call
 * yields the same object.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;

import java.util.Map;

/**
 * Fetches the ad link templates at the given address.
 */
public class AdLinks extends Protocol {

	private AdLinksData model;
	private String url;

	public AdLinks(Context context, String url) {
		super(context);
		this.url = url;
		this.model = new AdLinksData();
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public int getDataType() {
		return 0;
	}

	@Override
	public String getRequestUrl() {
		// Returned exactly as passed to the constructor; nothing is appended, since
		// getRequestParams is null.
		return url;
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
		return null;
	}

	@Override
	public IModel getModel() {
		return this.model;
	}
}
