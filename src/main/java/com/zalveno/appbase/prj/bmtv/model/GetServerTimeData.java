/*
 * Reads one server timestamp from the response body after the base-class check succeeds.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class GetServerTimeData extends ModelBase{

	private long serverTime;
	private final String tag = "GetServerTimeData";
	
	@Override
	public boolean fromJson(JSONObject object) {
		if(!super.fromJson(object))
			return false;
		JSONObject body = object.optJSONObject("response").optJSONObject("body");
		// An absent key gives 0.
		serverTime = body.optLong("serverTime", 0);
		return true;
	}
	
	public long getServerTime(){
		return serverTime;
	}
}
