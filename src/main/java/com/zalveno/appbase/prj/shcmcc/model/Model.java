package com.zalveno.appbase.prj.shcmcc.model;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only stores the helper; subclasses call super.fromXml first and proceed only when it returns
 * true. JSON input is never accepted.
 */
public abstract class Model implements IModel {
	private XMLHelper helper = null;

	@Override
	public boolean fromXml(XMLHelper helper) {
		if (null != helper) {
			this.helper = helper;
			return true;
		}
		return false;
	}
	
	@Override
	public boolean fromJson(JSONObject jsonObj) {
		return false;
	}

	@Override
	public boolean fromJsonArray(JSONArray jsonArray) {
		return false;
	}

}
