/*
 * Adds the response code and description shared by the response models here; subclasses call its
 * fromJson first and read their own fields only when it returns true.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public class ModelBase extends Model {
	public interface Fields extends Model.Fields {

	}

	private int code = -1;
	private String description = "";

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// code keeps -1 when the key is absent, while description becomes "".
			code = jo.optInt("code", -1);
			description = jo.optString("description");
			return true;
		}
		return false;
	}
}
