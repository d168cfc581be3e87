/*
 * Adds the response status fields code, message and success, read from a JSON object after Model's
 * own parse succeeds. Missing keys give 0, "" and false, and only code has a getter.
 */
package com.zalveno.appbase.prj.programinfo.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public abstract class ModelBase extends Model {
    private int code = 0;
    private String message = "";
    private boolean success = false;

    @Override
    public boolean fromJson(JSONObject jsonObj) {
        if (super.fromJson(jsonObj)) {
            code = jsonObj.optInt("code");
            message = jsonObj.optString("message");
            success = jsonObj.optBoolean("success");
            return true;
        }
        return false;
    }

    public int getCode() {
        return code;
    }
}
