/*
 * Parses the update check answer: once the base check passes, url, description and the force flag
 * are read from response.body with opt calls, so a missing field reads as "" or false.
 */
package com.zalveno.appbase.prj.update.model;

import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.update.IUpdateModel;

import org.json.JSONObject;

/**
 * The update server's answer: the newer version with where to get it, or an empty body when the
 * asked version is the latest.
 */
public class CheckUpdateData extends ModelBase implements IUpdateModel {
	private String url = "";
	private String description = "";
	private boolean forceUpdate = false;

	@Override
	public boolean fromJson(JSONObject json) {
		if (!super.fromJson(json))
			return false;
		JSONObject body = json.optJSONObject("response").optJSONObject("body");
		// An empty body leaves url as "", which AppBaseUpdate.hasUpdate takes to mean there is no
		// update.
		url = body.optString("url");
		description = body.optString("description");
		forceUpdate = body.optBoolean("force_update");
		return true;
	}

	/**
	 * The APK of the newer version, "" when there is none.
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean isForceUpdate() {
		return forceUpdate;
	}
}
