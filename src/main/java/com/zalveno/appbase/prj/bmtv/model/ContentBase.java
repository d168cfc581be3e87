package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * What every content of the server has: an id, a name, a type, prices and images. It reads its
 * values from the content's JSON object.
 */
public class ContentBase extends JsonRecord {

    /**
     * The content type; the server sends it, and toString gives, its value.
     */
    public enum ContentType {
        MOVIE("1"), TV("2"), SHOW("3"), NEWS("4"), MUSIC("5"), LIVE("6"), LIVECHANNEL("7"), SHOP("8"),
        URL("9"), SUBMENU("10"), AD("11"), PIC("12"), IQIYI("13"), NEW_LIVE("14"), AUTO_RECOMMEND("15"),
        VIDEO("16"), APP("333"),
        MORE("101"), EMPTY("102"), LOGIN("103"), ABOUT("104"), ADDRESS("105"), FEED_BACK("106"),
        HISTORY("107"), HISTORY_MORE("108"), HISTORY_EMPTY("109"), FAVORITE("110"), FAV_MORE("111"),
        FAV_EMPTY("112"), UNKNOWN("0");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * The type of a value, UNKNOWN for a value no type has.
         */
        public static ContentType fromValue(String value) {
            for (ContentType type : values()) {
                if (type.value.equals(value))
                    return type;
            }
            return UNKNOWN;
        }

        /**
         * The type of a name such as "SHOP", UNKNOWN for a name no type has.
         */
        public static ContentType fromName(String name) {
            for (ContentType type : values()) {
                if (type.name().equals(name))
                    return type;
            }
            return UNKNOWN;
        }
    }

    public interface Fields extends JsonRecord.Fields {
        String contentid = "contentid";
        String content_type = "content_type";
    }

    public ContentBase() {
    }

    public ContentBase(ContentBase other) {
        super(other);
    }

    public String getContentId() {
        return getJson().optString("contentid");
    }

    public void setContentId(String contentId) {
        put("contentid", contentId);
    }

    public String getContentName() {
        return getJson().optString("name");
    }

    public void setContentName(String name) {
        put("name", name);
    }

    public ContentType getContentType() {
        return ContentType.fromValue(getJson().optString("contenttype"));
    }

    public void setContentType(ContentType contentType) {
        put("contenttype", contentType.toString());
    }

    public String getExtraInfo() {
        return getJson().optString("extra_info");
    }

    public void setExtraInfo(String extraInfo) {
        put("extra_info", extraInfo);
    }

    public String getDescription() {
        return getJson().optString("description");
    }

    public void setDescription(String description) {
        put("description", description);
    }

    public int getEpisodeCount() {
        return getJson().optInt("episode_count");
    }

    public void setEpisodeCount(int episodeCount) {
        put("episode_count", episodeCount);
    }

    public int getSalesCount() {
        return getJson().optInt("sales_count");
    }

    public void setSalesCount(int salesCount) {
        put("sales_count", salesCount);
    }

    public int getStock() {
        return getJson().optInt("stock");
    }

    public void setStock(int stock) {
        put("stock", stock);
    }

    public float getPrice() {
        return (float) getJson().optDouble("price", 0);
    }

    public void setPrice(float price) {
        put("price", price);
    }

    public float getExtraPrice() {
        return (float) getJson().optDouble("extra_price", 0);
    }

    public float getOriginalPrice() {
        return (float) getJson().optDouble("original_price", 0);
    }

    public void setOriginalPrice(float originalPrice) {
        put("original_price", originalPrice);
    }

    public String getSuperscriptUrl() {
        return getJson().optString("superscript_url");
    }

    public String getImageUrl() {
        return getJson().optString("image_url");
    }

    public void setImageUrl(String imageUrl) {
        put("image_url", imageUrl);
    }

    public String getPosterUrl() {
        return getJson().optString("poster_url");
    }

    public void setPosterUrl(String posterUrl) {
        put("poster_url", posterUrl);
    }

    public String getPlayUrl() {
        return getJson().optString("play_url");
    }

    public void setPlayUrl(String playUrl) {
        put("play_url", playUrl);
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.contentid, getContentId());
        values.put(Fields.content_type, getContentType().toString());
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        super.appendColumnDefs(columnDefs);
        columnDefs.add(Fields.contentid + " TEXT");
        columnDefs.add(Fields.content_type + " TEXT");
    }
}
