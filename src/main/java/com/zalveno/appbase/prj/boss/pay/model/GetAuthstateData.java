/*
 * Parses an auth-state reply, adding the "auth_state" string to the shared status fields.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class GetAuthstateData extends ModelBase{
	private String authState;
	
	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			authState = root.optString("auth_state");
            return true;
		}
		return false;
	}

	public String getAuthState() {
		return authState;
	}
	
	/**
	 * Reads the raw success code, so it is true only when the reply's "success" is 0; a missing
	 * field gives -1 and fails.
	 */
	public boolean isAuthOk(){
		return 0 == getSuccess();
	}
}
