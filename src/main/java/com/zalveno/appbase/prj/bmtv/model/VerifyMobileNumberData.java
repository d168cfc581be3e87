/*
 * Reads a numeric result from the reply body; isSuccess is true only when it equals 1.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class VerifyMobileNumberData extends ModelBase {
    /**
     * Holds 0 before any parse and -1 after one whose body lacks "result", so both read as
     * failure.
     */
    private int result;

    public boolean isSuccess() {
        return this.result == 1;
    }

    @Override
    public boolean fromJson(final JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject response = json.optJSONObject("response");
        if (response == null)
            return false;
        JSONObject body = response.optJSONObject("body");
        if (body == null)
            return false;
        result = body.optInt("result", -1);
        return true;
    }
}
