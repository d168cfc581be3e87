/*
 * Parses the ad list of the server answer into Content wrappers, then serves lookups over it: the
 * first ad of a given type, or the first ad for a given content. Each lookup is a linear scan in
 * list order.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The ads of the app, each of an ad type: "55" the start image, "56" the start video, "30" the
 * information page, and the slots of the screens.
 */
public class GetADsData extends ModelBase {
    /**
     * Each accepted answer replaces the whole list; it stays empty until one arrives.
     */
    private ArrayList<Content> contentList = new ArrayList<Content>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        // Reads response.body.list; Content::new wraps each JSON object of that list.
        contentList = parseItems(json.optJSONObject("response").optJSONObject("body").optJSONArray("list"), Content::new);
        return true;
    }

    public ArrayList<Content> getContentList() {
        return contentList;
    }

    /**
     * The first ad of the type, null when there is none.
     */
    public Content getAdContent(String adType) {
        for (Content content : contentList) {
            // Called with "55", it returns the first ad whose ad_type is "55"; called with null,
            // nothing matches and the result is null.
            if (content.getAdType().equals(adType))
                return content;
        }
        return null;
    }

    /**
     * The first ad for the content, null when there is none.
     */
    public Content getContentById(String contentId) {
        for (Content content : contentList) {
            // Ids are compared exactly, so ids that differ only in case do not match.
            if (content.getContentId().equals(contentId))
                return content;
        }
        return null;
    }

    /**
     * A thin view: each getter reads its key from the object given at construction, so later
     * changes to that object show through.
     */
    public static class Content {
        private final JSONObject json;

        /**
         * The constructor is package-private, so only code in this package builds ads.
         */
        Content(JSONObject json) {
            this.json = json;
        }

        public String getAdType() {
            return json.optString("ad_type");
        }

        /**
         * The content the ad shows or plays.
         */
        public String getContentId() {
            return json.optString("contentid");
        }

        public String getTitle() {
            return json.optString("title");
        }

        public String getDescription() {
            return json.optString("description");
        }

        public String getImageUrl() {
            return json.optString("image_url");
        }

        /**
         * Where the ad leads.
         */
        public String getLinkUrl() {
            return json.optString("link_url");
        }

        /**
         * The app the ad offers for download.
         */
        public String getDownloadUrl() {
            return json.optString("download_url");
        }

        public String getClientIp() {
            return json.optString("client_ip");
        }
    }
}
