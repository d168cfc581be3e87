/*
 * Describes the "bossVip" call to the user server: it adds "tvid" and "userkey" to the base
 * "method" parameter and parses the reply into BossVIPData.
 */
package com.zalveno.appbase.prj.boss.user.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.user.model.BossVIPData;

import java.util.Map;

import org.json.JSONObject;

public class BossVIPProtocol extends ProtocolBase {
	private BossVIPData bossVipData;
	private String tvid;
	private String userKey;

	@Override
	protected String getMethodName() {
		return "bossVip";
	}

	@Override
	public IModel getModel() {
		return bossVipData;
	}

	@Override
	public void parseJson(JSONObject root) {
		bossVipData.fromJson(root);
	}

	@Override
	public Map<String, String> getRequestParams() {
		// The base map already holds "method", filled from getMethodName as "bossVip".
		Map<String, String> l_params = super.getRequestParams();

		l_params.put("tvid", tvid);
		l_params.put("userkey", userKey);
		return l_params;
	}
}
