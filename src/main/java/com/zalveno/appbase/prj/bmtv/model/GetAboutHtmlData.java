/*
 * Keeps the image_url from response.body of an accepted answer; a rejected answer leaves the
 * previous value unchanged.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * The about page: the image it shows.
 */
public class GetAboutHtmlData extends ModelBase {
    private String imageUrl = "";

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        imageUrl = json.optJSONObject("response").optJSONObject("body").optString("image_url");
        return true;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
