/*
 * Keeps only the base code and description from a password-change response.
 */
package com.zalveno.appbase.prj.upm.model;

import org.json.JSONObject;

public class ChangePasswordData extends ModelBase {

	@Override
	public boolean fromJson(JSONObject jo) {
		return super.fromJson(jo);
	}
}
