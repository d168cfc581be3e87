/*
 * Reads three lists from one response.body: the content itself as list, its episodes as
 * sub_contents, and related items as recommends. The main list uses this class's Content, which
 * has credits, fees and tags. The other two reuse GetContentListData.Content, the record type of
 * content lists.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A content's detail, with its episodes (sub contents) and the contents recommended with it.
 */
public class GetContentDetailData extends ModelBase {
    /**
     * Each accepted answer replaces all three lists together.
     */
    private List<Content> contentList = new ArrayList<Content>();
    private ArrayList<GetContentListData.Content> subContents = new ArrayList<GetContentListData.Content>();
    private ArrayList<GetContentListData.Content> recommends = new ArrayList<GetContentListData.Content>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        contentList = parseModels(body.optJSONArray("list"), Content::new);
        // Episodes are read as list records, so they carry the same keys as the items of a content
        // list.
        subContents = parseModels(body.optJSONArray("sub_contents"), GetContentListData.Content::new);
        recommends = parseModels(body.optJSONArray("recommends"), GetContentListData.Content::new);
        return true;
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public ArrayList<GetContentListData.Content> getSubContents() {
        return subContents;
    }

    public ArrayList<GetContentListData.Content> getRecommends() {
        return recommends;
    }

    public static class Content extends ContentBase {

        public String getActors() {
            return getJson().optString("actors");
        }

        public String getDirectors() {
            return getJson().optString("directors");
        }

        public int getPlayedCount() {
            // optInt gives 0 when the count is missing.
            return getJson().optInt("played_count");
        }

        public int getSeriesCount() {
            return getJson().optInt("series_count");
        }

        /**
         * The address of a live content; its content_type parameter names the live type.
         */
        public String getUrl() {
            return getJson().optString("url");
        }

        public GetSaleDetailData.Content.TvPlayUrlTags getTvPlayUrlTags() {
            // Builds a new TvPlayUrlTags on each call from the tags array, which is null when the
            // content has no tags.
            return new GetSaleDetailData.Content.TvPlayUrlTags(getJson().optJSONArray("tags"));
        }

        public List<Fee> getFees() {
            // Parses on each call, giving one Fee for each quality the content is sold in.
            return parseItems(getJson().optJSONArray("fees"), Fee::new);
        }

        /**
         * The price of one quality of the content.
         */
        public static class Fee {
            private final JSONObject json;

            Fee(JSONObject json) {
                this.json = json;
            }

            public String getFeeId() {
                return json.optString("fee_id");
            }

            public String getFeeCode() {
                return json.optString("fee_code");
            }

            /**
             * Kept as the server's string; no conversion to a number happens here.
             */
            public String getPrice() {
                return json.optString("price");
            }

            public String getQuality() {
                return json.optString("quality");
            }

            public String getRateName() {
                return json.optString("rate_name");
            }
        }
    }
}
