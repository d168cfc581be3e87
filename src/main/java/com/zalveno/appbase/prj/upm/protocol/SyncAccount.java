/*
 * Describes one account-sync request as a GET-style URL: the configured base URL plus a fixed
 * path, with six query parameters drawn from this object's fields and the config. The body is an
 * empty array, headers and params are null, and zero retries are reported to Protocol. getModel
 * hands out the SyncAccountData created with the object.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;
import android.net.Uri;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.upm.model.SyncAccountData;

import java.util.Map;

public class SyncAccount extends Protocol {
	private String miToken;
	private String deviceId;
	private String mac;
	private String macKey;
    private IUpmProtocolConfig config;
	private SyncAccountData data = new SyncAccountData();

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public byte[] getCustomBody() {
		return new byte[0];
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getRequestParams() {
		return null;
	}

	@Override
	public String getRequestUrl() {
		String uriString = config.getBaseUrl()
				+ "/activity/xiaomi/syncAccount.do";
		Uri.Builder builder = new Uri.Builder();
		// The base URL goes in as an already-encoded path, so its scheme and host text is kept as
		// given rather than escaped.
		builder.encodedPath(uriString);
		builder.appendQueryParameter("mi_token", miToken);
		builder.appendQueryParameter("device_id", deviceId);
		builder.appendQueryParameter("tv_id", config.getTvId());
		builder.appendQueryParameter("mac", mac);
		builder.appendQueryParameter("site_id", config.getSiteId());
		builder.appendQueryParameter("mac_key", macKey);
		return builder.toString();
	}

	@Override
	public int getMaxRetries() {
		return 0;
	}

	/**
	 * The config is dereferenced by getRequestUrl, so it must be non-null.
	 */
	protected SyncAccount(Context context, IUpmProtocolConfig config) {
		super(context);
		this.config = config;
	}

}
