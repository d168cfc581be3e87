/*
 * Builds the GET of the update check: the server base comes from the system property or its
 * default, followed by CheckUpdate. The query carries the app id, product name, config name,
 * config version and installed version code. No form parameters, headers or body are sent, and the
 * answer is parsed into one CheckUpdateData, which AppBaseUpdate reads.
 */
package com.zalveno.appbase.prj.update.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.update.model.CheckUpdateData;

import java.util.Map;

/**
 * Asks the update server whether a newer version of the product than the installed one exists.
 * The server's address is the system property "update.server.url".
 */
public class CheckUpdate extends Protocol {
	private final IProtocolConfig config;
	private CheckUpdateData updateData = new CheckUpdateData();
	/**
	 * Both start as "", so a request built before the setters still sends appid and product, with
	 * empty values.
	 */
	private String appId = "";
	private String productName = "";

	public CheckUpdate(Context context, IProtocolConfig config) {
		super(context);
		this.config = config;
	}

	public CheckUpdate setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	/**
	 * The product asked about: the app, its package and its channel, e.g. "App_com.x_7".
	 */
	public CheckUpdate setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	@Override
	public CheckUpdateData getModel() {
		return updateData;
	}

	@Override
	public String getRequestUrl() {
		return Uri.parse(System.getProperty("update.server.url", "http://127.0.0.1:8080/") + "CheckUpdate").buildUpon()
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("product", productName)
				.appendQueryParameter("config", config.getConfigName())
				.appendQueryParameter("configversion", String.valueOf(config.getConfigVersion()))
				.appendQueryParameter("version", String.valueOf(getVersionCode()))
				.build().toString();
	}

	/**
	 * The version code of the installed app, 0 when it cannot be read.
	 */
	private int getVersionCode() {
		try {
			// Reads the versionCode of this app's own package; flag 0 asks for no extra package
			// data, and a missing package sends version 0.
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@Override
	public Map<String, String> getRequestParams() {
		return null;
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public byte[] getCustomBody() {
		return null;
	}
}
