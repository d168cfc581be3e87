package com.zalveno.appbase.prj.wasuplayer.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.wasuplayer.model.AdVideoData;

public class AdVideo extends ProtocolBase{
	private String url;
	private AdVideoData data = new AdVideoData();
	
	public AdVideo(String url) {
		this.url = url;
	}
	
	@Override
	public String getRequestUrl() {
		return url;
	}
	
	@Override
	public int getDataType() {
		// Data type 1 differs from the base default of 0; this protocol parses XML into
		// AdVideoData.
		return 1;
	}

	@Override
	public IModel getModel() {
		return data;
	}
}
