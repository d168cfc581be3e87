package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;

import java.util.Map;

/**
 * Request protocol with no Context whose URL and model are never assigned in this class, so
 * getRequestUrl and getData return null unless set elsewhere.
 */
public class AdLinks extends Protocol {

	private AdLinksData model;
	private String url;

	protected AdLinks() {
		super((Context) null);
	}

	@Override
	public int getRequestMethod() {
		return 0;
	}

	@Override
	public int getResponseFormat() {
		return 0;
	}

	@Override
	public String getRequestUrl() {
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
	public IModel getData() {
		return this.model;
	}
}
