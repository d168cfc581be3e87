/*
 * Reads the body's content object into a nested holder for a QR code URL.
 */
package com.zalveno.appbase.prj.bmtv.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public class GetSaleQRCodeData extends ModelBase {
    private Content content = new Content();

    @Override
    public boolean fromJson(JSONObject object) {
        if (!super.fromJson(object))
            return false;

        JSONObject body = object.optJSONObject("response").optJSONObject("body");
        // The overall result is whatever the nested parse returns.
        return content.fromJson(body.optJSONObject("content"));
    }

    public static class Content extends Model {
        /**
         * Non-null even before any parse.
         */
        private String qrCodeUrl = "";

        @Override
        public boolean fromJson(JSONObject object) {
            if (!super.fromJson(object))
                return false;

            qrCodeUrl = object.optString("qrcode_url");
            return true;
        }
    }
}
