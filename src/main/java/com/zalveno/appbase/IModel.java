/*
 * Gives one parse entry for each response format, matching the three data types a protocol can
 * name.
 */
package com.zalveno.appbase;

import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A protocol's result: it fills itself from the parsed response and says whether the response
 * was what it expects.
 */
public interface IModel {
    boolean fromJson(JSONObject json);

    boolean fromXml(XMLHelper helper);

    boolean fromJsonArray(JSONArray array);
}
