/*
 * Reads path and token from response.body of an accepted answer; when the base rejects the answer,
 * both keep their previous values.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * Where a phone enters an address for the user: the page path on the server and its token.
 */
public class GetAddressQrCodeData extends ModelBase {
    private String path = "";
    private String token = "";

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        path = body.optString("path");
        token = body.optString("token");
        return true;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }
}
