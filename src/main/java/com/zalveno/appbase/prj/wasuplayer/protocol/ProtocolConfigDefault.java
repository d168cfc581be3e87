package com.zalveno.appbase.prj.wasuplayer.protocol;

public class ProtocolConfigDefault implements IProtocolConfig{

	@Override
	public String getUrl() {
		// Fixed URL for the boot advertisement data.
		String url = System.getProperty("appbase.wasuplayer.ad.url", "http://ad-api.example/ali_search/servlet/DeskData?type=boot");//启动广告
		return url;
	}

}
