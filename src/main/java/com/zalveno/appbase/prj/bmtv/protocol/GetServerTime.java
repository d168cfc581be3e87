/*
 * Builds the "GetServerTime" request, which takes no parameters, and reads the reply into a
 * GetServerTimeData model.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetServerTimeData;

import java.util.Map;

public class GetServerTime extends ProtocolBase {
	private final String protocolName = "GetServerTime";
	private GetServerTimeData serverTimeData = new GetServerTimeData();

	public GetServerTime(Context context, IProtocolConfig protocolConfig) {
		super(context, protocolConfig);
	}

	@Override
	public long getExpiryTime() {
		// -1 means the reply has no expiry time: the server's time is asked afresh each time.
		return -1;
	}

	@Override
	public IModel getModel() {
		return serverTimeData;
	}

	/**
	 * The request needs no parameters of its own, so nothing is added to the map.
	 */
	@Override
	protected void addParams(Map<String, String> params) {
	}

	@Override
	protected String getMethodName() {
		return protocolName;
	}
}
