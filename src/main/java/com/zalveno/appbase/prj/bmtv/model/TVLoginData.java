/*
 * Reads the TV ID and user ID from the reply body into static fields, so each successful parse
 * replaces them for all instances.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class TVLoginData extends ModelBase {

    private static String tvId = "";
    private static String userId = "";
    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        tvId = body.optString("tvid");
        userId = body.optString("userid");
        return true;
    }
}
