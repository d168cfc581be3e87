/*
 * Describes the TV registration request, whose only parameter is "tvid", taken from the config's
 * client id when addParams runs. getModel returns the TVRegistrationData instance, and the class
 * overrides getExpiryTime with -1 and getSuffix with an empty string.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;

import java.util.Map;

public class TVRegistration extends ProtocolBase{
	
	private String placeholder = "";
	private TVRegistrationData registrationData = new TVRegistrationData();
	
	@Override
	public long getExpiryTime() {
		return -1;
	}
	public TVRegistration(Context context,IProtocolConfig config) {
		super(context,config);
	}

	@Override
	protected String getMethodName() {
		return "TVRegistration";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		// getConfig must return a non-null config here, since getClientId is called on it
		// directly.
		params.put("tvid", getConfig().getClientId());
	}
	
	@Override
	protected String getSuffix() {
		return placeholder;
	}
	@Override
	public TVRegistrationData getModel() {
		return registrationData;
	}
}
