package com.zalveno.appbase.prj.wasuplayer.protocol;

public class ProtocolConfigDefault implements IProtocolConfig{

	@Override
	public String getUrl() {
		// The boot advertisement data's address is the system property "wasuplayer.ad.url".
		String url = System.getProperty("wasuplayer.ad.url", "http://127.0.0.1:8080/ali_search/servlet/DeskData?type=boot");//启动广告
		return url;
	}

}
