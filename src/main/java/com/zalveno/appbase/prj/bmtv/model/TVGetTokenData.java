/*
 * Reads the user ID, TV ID and user token from the reply body into per-instance fields, each ""
 * when its key is absent.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class TVGetTokenData extends ModelBase {

    private String userId = "";
    private String tvId = "";
    private String userToken = "";

    public String getTvId() {
        return tvId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean fromJson(final JSONObject json) {
        if (!super.fromJson(json))
            return false;
        // Neither call can give null here: super.fromJson has already returned false when response
        // or body is missing.
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        userId = body.optString("userid");
        tvId = body.optString("tvid");
        userToken = body.optString("user_token");
        return true;
    }

}
