/*
 * Builds a login-state check on /um whose message type is not a constant: getMessageType returns
 * the code field, which getProtocolCode also exposes. fillParams sends only uid.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CheckLoginStateData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginState extends ProtocolBase {
	
	private CheckLoginStateData data;
	private String uid;
	private String code;
	
	public String getProtocolCode() {
		return code;
	}
	
	public String getUid() {
		return uid;
	}
	
	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	/**
	 * The type sent tracks the code field, so two instances with different codes go out as
	 * different messages.
	 */
	@Override
	protected String getMessageType() {
		return code;
	}

	@Override
	protected void fillParams(JSONObject j) {
		try {
			j.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected CheckLoginState() {
		super(null, null);
	}
}
