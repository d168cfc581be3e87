/*
 * Default model: fromJson keeps the given object and reports success, while array and XML parsing
 * report false unless a subclass overrides them.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelBase implements IModel {
	
	private JSONObject json = null;

	@Override
	public boolean fromJson(JSONObject json) {
		this.json = json;
		
		return true;
	}

	@Override
	public boolean fromJsonArray(JSONArray arr) {
		return false;
	}

	@Override
	public boolean fromXml(XMLHelper helper) {
		return false;
	}

}
