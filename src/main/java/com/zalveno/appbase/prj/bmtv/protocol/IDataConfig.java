package com.zalveno.appbase.prj.bmtv.protocol;

import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取数据时的操作类
 */
public interface IDataConfig extends IProtocolConfig {
	/**
	 * 将数据转为XMLHelper
	 */
	XMLHelper getXmlHelper(String data) throws XmlPullParserException;

	/**
	 * 将数据转为JSONObject
	 */
	JSONObject getJsonObject(String data) throws JSONException;

	/**
	 * 将数据转为JSONArray
	 */
	JSONArray getJsonArray(String data) throws JSONException;
	
}
