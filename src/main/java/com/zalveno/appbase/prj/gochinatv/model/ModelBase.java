/*
 * Adds the response message and status, read after the inherited checks pass; absent keys give ""
 * and 0.
 */
package com.zalveno.appbase.prj.gochinatv.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public class ModelBase extends Model {

	private String message = "";
	private int status = -1;

	@Override
	public boolean fromJson(JSONObject json) {
		if (super.fromJson(json)) {
			message = json.optString("message");
			status = json.optInt("status");
			return true;
		}
		return false;
	}
}
