/*
 * Builds an account registration request on the same /um path and the same message type as
 * AccountLogin. fillParams sends the account, password and device fields plus the config's tvId
 * and siteId, with deviceId set through IRequreDeviceId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.AccountRegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegister extends ProtocolBase implements IRequreDeviceId {

	// 用户

	private AccountRegisterData data;
	private String account;
	private int accountType;
	private String passwd;

	// 设备
	private String deviceId;
	private String mac;

	@Override
	public AccountRegister setDeviceId(String id) {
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
		// With org.json, putting a null value removes the key, so string fields never assigned are
		// left out of the body instead of being sent as null.
		try {
			j.put("account", account);
			j.put("accountType", accountType);
			j.put("passwd", passwd);
			j.put("deviceId", deviceId);
			j.put("tvId", config.getTvId());
			j.put("mac", mac);
			j.put("siteId", config.getSiteId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected AccountRegister() {
		super(null, null);
	}

}
