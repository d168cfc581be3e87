/*
 * Requests the address from the default configuration and parses the reply into one reused
 * AdLinksData.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import com.zalveno.appbase.prj.wasuplayer.model.AdLinksData;

public class AdLinks extends ProtocolBase{
	private AdLinksData data = new AdLinksData();
	
	@Override
	public String getRequestUrl() {
		return getConfig().getUrl();
	}
	
	@Override
	public AdLinksData getModel() {
		return data;
	}
}
