package com.zalveno.appbase.prj.wasuplayer.protocol;

import com.zalveno.appbase.prj.wasuplayer.model.AdLinksData;

public class AdLinks extends ProtocolBase{
	private AdLinksData data;
	
	@Override
	public String getRequestUrl() {
		// Throws NullPointerException if no config has been assigned, because the config field
		// starts null.
		return getConfig().getUrl();
	}
	
	@Override
	public AdLinksData getData() {
		return data;
	}
}
