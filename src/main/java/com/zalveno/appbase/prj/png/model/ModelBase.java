/*
 * Base for the png models, which are read from JSON. CommonItem is the shared left/right entry
 * type used by the hotel, traveling and video data.
 */
package com.zalveno.appbase.prj.png.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

/**
 * Base class for JSON models only. fromXml always returns false.
 */
public abstract class ModelBase extends Model {

    private JSONObject rawJson;

    @Override
    public boolean fromXml(XMLHelper xml) {
        return false;
    }

    @Override
    public String toString() {
        // Prints the stored JSON text when rawJson is set, otherwise the inherited text.
        if (rawJson != null) return rawJson.toString();
        else return super.toString();
    }

    public static class CommonItem extends ModelBase {
        private String id;
        private String title;
        private int type;
        private String picUrl;
        private String linkUrl;

        @Override
        public boolean fromJson(JSONObject json) {
            // Returns false for null without touching fields or calling the base; otherwise absent
            // keys give "" and type 0.
            if (json == null) return false;
            id = json.optString("id");
            title = json.optString("title");
            type = json.optInt("type");
            picUrl = json.optString("picUrl");
            linkUrl = json.optString("linkUrl");
            return super.fromJson(json);
        }
    }

}
