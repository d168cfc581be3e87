/*
 * Requests a user token for this device, sending the client id as tvid and TVRegistrationData's
 * user id as userid. After a successful answer, the user id and token in the parsed model are
 * written to a private preferences file. TVLogin reads them from there through the static getters,
 * so this request must succeed before a login can send a real token.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;

import java.util.Map;

/**
 * Asks a token for the registered device and user; a token it gets is kept with its user id,
 * which later requests send.
 */
public class TVGetToken extends ProtocolBase {
	private static final String PREFS_NAME = "TVGetToken";
	private TVGetTokenData tokenData = new TVGetTokenData();

	public TVGetToken(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "TVGetToken";
	}

	@Override
	protected void addParams(Map<String, String> params) {
		params.put("tvid", getConfig().getClientId());
		params.put("userid", TVRegistrationData.getUserId());
	}

	@Override
	public TVGetTokenData getModel() {
		return tokenData;
	}

	@Override
	public void processResponse(String response) {
		super.processResponse(response);
		// Without a context nothing is stored, and a failed answer keeps the pair stored before.
		if (isSucceeded() && getContext() != null) {
			getPreferences(getContext()).edit()
					.putString("userid", tokenData.getUserId())
					.putString("user_token", tokenData.getUserToken())
					.apply();
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The user id of the last token got, "" before one was got.
	 */
	public static String getUserId(Context context) {
		return getPreferences(context).getString("userid", "");
	}

	static String getUserToken(Context context) {
		return getPreferences(context).getString("user_token", "");
	}
}
