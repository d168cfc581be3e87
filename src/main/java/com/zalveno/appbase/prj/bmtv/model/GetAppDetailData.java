/*
 * Reads one app's content and its recommendations from response.body. The content is a ContentBase
 * record, and its screenshots are parsed from it each time they are asked for.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An app of the store: its content, with the screenshots, and the apps recommended with it.
 */
public class GetAppDetailData extends ModelBase {
    private Content content;
    private ArrayList<Content> recommendList = new ArrayList<Content>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        // A fresh record is made for each answer; when it cannot read body.content, content
        // becomes null so that callers can test for it.
        content = new Content();
        if (!content.fromJson(body.optJSONObject("content")))
            content = null;
        // Recommendations use the same Content type as the main app.
        recommendList = parseModels(body.optJSONArray("recommend_list"), Content::new);
        return true;
    }

    /**
     * Null when the answer holds no content.
     */
    public Content getContent() {
        return content;
    }

    public ArrayList<Content> getRecommendList() {
        return recommendList;
    }

    public static class Content extends ContentBase {

        public String getPackageName() {
            return getJson().optString("package_name");
        }

        public String getDownloadUrl() {
            return getJson().optString("download_url");
        }

        public String getScore() {
            return getJson().optString("score");
        }

        public String getUpdateTime() {
            return getJson().optString("update_time");
        }

        public String getSize() {
            return getJson().optString("size");
        }

        public String getDeveloper() {
            return getJson().optString("developer");
        }

        public String getVersion() {
            return getJson().optString("version");
        }

        /**
         * Comma-separated, e.g. "手柄,体感".
         */
        public String getTags() {
            // Returned as one string; splitting it is left to the caller.
            return getJson().optString("tags");
        }

        public ArrayList<Screenshot> getScreenshots() {
            // Parses on every call and returns a new list, so callers should keep the result
            // rather than call this in a loop.
            return parseItems(getJson().optJSONArray("screenshots"), Screenshot::new);
        }
    }

    /**
     * Wraps one entry of the screenshots array and reads its url.
     */
    public static class Screenshot {
        private final JSONObject json;

        Screenshot(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            return json.optString("url");
        }
    }
}
