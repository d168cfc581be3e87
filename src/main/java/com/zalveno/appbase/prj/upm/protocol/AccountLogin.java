/*
 * Builds an account login request. fillParams copies the account, password, device and mac fields
 * into the JSON body, together with the config's tvId and siteId. getRequestUrl and getMessageType
 * give the base class the /um address and the type to send under.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.AccountLoginData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLogin extends ProtocolBase implements IRequreDeviceId {
	
	private AccountLoginData data;
	private String account;
	private int accountType;
	private String passwd;
	
	// 设备
	private String deviceId;
	private String mac;
	
	/**
	 * Returns AccountLogin rather than IProtocol, so callers can keep chaining on the concrete
	 * type.
	 */
	@Override
	public AccountLogin setDeviceId(String id) {
		deviceId = id;
		return this;
	}

	@Override
	public IModel getModel() {
		return this.data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	@Override
	protected String getMessageType() {
		return "1102015";
	}

	@Override
	protected void fillParams(JSONObject j) {
		// If a put throws, the remaining puts are skipped, but keys already written stay in j, so
		// the body can go out partly filled.
		try {
			j.put("account", account);
			j.put("accountType", accountType);
			j.put("passwd", passwd);
			j.put("tvId", config.getTvId());
			j.put("deviceId", deviceId);
			j.put("mac", mac);
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected AccountLogin() {
		super(null, null);
	}
	
}
