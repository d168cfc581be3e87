/*
 * Base for user-server replies: it reads "result" and "checkMessage", and each subclass decides
 * through isValid which result codes count as success. Only JSON is read; fromXml always reports
 * failure.
 */
package com.zalveno.appbase.prj.boss.user.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

public abstract class ModelBase extends Model {
	public String getCheckMessage() {
		return checkMessage;
	}

	public int getResult() {
		return result;
	}
	
	public abstract boolean isValid();

	@Override
	public boolean fromXml(XMLHelper xml) {
		return false;
	}

	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			// A missing "result" becomes Integer.MIN_VALUE.
			result = root.optInt("result", Integer.MIN_VALUE);
			checkMessage = root.optString("checkMessage");
			return true;
		}
		return false;
	}

	private int result;
	private String checkMessage;
}
