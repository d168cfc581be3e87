/*
 * Sends an on-demand resource order to base URL + "/p" under message type "1104012". fillParams
 * combines config's siteId and tvId with the price, resource, subscription and user fields, and
 * adds the order type only when one is set.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.ResourcesOnDemandData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ResourcesOnDemand extends ProtocolBase implements
        IRequreDeviceId, IRequreToken, IRequreUserKey {
	private double price;
	private String resourceId;
	private String phone;
	private String deviceId;
	private String token;
	private String userKey;
	private String resourceName;
	private String clientSubscribeId;
	private Enquiry.OrderType orderType;

	private ResourcesOnDemandData data;

	@Override
	public ResourcesOnDemand setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	@Override
	public ResourcesOnDemand setToken(String token) {
		this.token = token;
		return this;
	}

	@Override
	public ResourcesOnDemand setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/p";
	}

	@Override
	protected String getMessageType() {
		return "1104012";
	}

	@Override
	protected void fillParams(JSONObject json) {
		try {
			json.put("siteId", config.getSiteId());
			// Locale.US keeps a dot as the decimal separator, and the price is sent as a
			// two-decimal string: 12.5 becomes "12.50", and the default 0.0 becomes "0.00".
			json.put("price", String.format(Locale.US, "%.2f", price));
			json.put("resourceId", resourceId);
			json.put("resourceName", resourceName);
			json.put("clientSubscribeId", clientSubscribeId);

			json.put("userKey", userKey);
			json.put("phone", phone);
			json.put("deviceId", deviceId);
			json.put("token", token);
			// The orderType key is left out entirely when no type is set; otherwise it carries
			// getCode() of the enum.
			if (orderType != null) {
				json.put("orderType", orderType.getCode());
			}

			// This uses the lowercase key "tvid", as TokenRenew does, while the other requests use
			// "tvId".
			json.put("tvid", config.getTvId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected ResourcesOnDemand() {
		super(null, null);
	}
}
