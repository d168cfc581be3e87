/*
 * Holds the status fields common to every pay reply and is the type the pay protocols cast their
 * model to when judging a response. Only JSON is read; fromXml always reports failure.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

public class ModelBase extends Model {
	private int success;
	private String message;
	private String tvid;

	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			// A missing "success" becomes -1.
			success = root.optInt("success", -1);
			message = root.optString("message");
			tvid = root.optString("tvid");
			return true;
		}
		return false;
	}

	public int getSuccess() {
		return success;
	}

	/**
	 * Only a code of 2 counts as failure, so 0, 1 and the -1 from a missing field all pass.
	 */
	public boolean isOk() {
		return 2 == success ? false : true;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean fromXml(XMLHelper xml) {
		return false;
	}
}
