/*
 * Reads the hotline text and a numeric result from the reply body after the base envelope checks
 * pass.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

public class ReportMobileAndContentData extends ModelBase {
    private final String tag = "ReportMobileAndContentData";

    private String serviceHotline = "";
    /**
     * Stays -1 before parsing and when the body has no "result", so isSuccess is true only for an
     * explicit 1.
     */
    private int result = -1;

    public String getServiceHotline() {
        return this.serviceHotline;
    }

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

        this.serviceHotline = body.optString("service_hotline");
        this.result = body.optInt("result", -1);
        return true;
    }
}
