/*
 * Stores the TV ID, user ID and encryption key from a registration reply in static fields,
 * readable through static getters without keeping the parsed instance.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class TVRegistrationData extends ModelBase {

    private static String tvId = "";
    private static String userId = "";
    private static String encryptKey = "";

    public static String getEncryptKey() {
        return encryptKey;
    }

    public static String getTvId() {
        return tvId;
    }

    public static String getUserId() {
        return userId;
    }

    @Override
    public boolean fromJson(final JSONObject json) {
        if (!super.fromJson(json))
            return false;
        // Cannot yield null: the base parse fails first when response or body is missing.
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        tvId = body.optString("tvid");
        userId = body.optString("userid");
        encryptKey = body.optString("encrypt_key");
        return true;
    }
}
