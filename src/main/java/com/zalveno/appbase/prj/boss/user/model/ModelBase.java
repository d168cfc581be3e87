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
	public boolean parseXml(XMLHelper xml) {
		return false;
	}

	@Override
	public boolean parseJson(JSONObject root) {
		if (super.parseJson(root)) {
			result = root.optInt("result", Integer.MIN_VALUE);
			checkMessage = root.optString("checkMessage");
			return true;
		}
		return false;
	}

	private int result;
	private String checkMessage;
}
