/*
 * Pairs an auth-state request with a GetAuthstateData model that parses the reply; it adds no
 * parameters of its own, so only the base ones are sent.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;

import org.json.JSONObject;

public class GetAuthStateProtocol extends ProtocolBase {	
	private GetAuthstateData authStateData;

	protected GetAuthStateProtocol() {
		super(null);
	}

	@Override
	public IModel getModel() {
		return authStateData;
	}

	@Override
	public void parseJson(JSONObject root) {
		authStateData.fromJson(root);
	}
}
