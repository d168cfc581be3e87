package com.zalveno.appbase.prj.bmtv.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page of contents. The pages of one list gather here: a first page (pageno 1) starts the list
 * again, a later page adds its contents.
 */
public class GetContentListData extends ModelBase {
    private ArrayList<Content> contentList = new ArrayList<Content>();
    private int totalCount = -1;
    private JSONObject layoutJson;
    private JSONObject extraJson;

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        return fromBody(json.optJSONObject("response").optJSONObject("body"));
    }

    /**
     * Reads a body {pageno, totalsize, layout, extra, list}; a menu carries one for its contents.
     */
    boolean fromBody(JSONObject body) {
        if (body.optInt("pageno", 1) <= 1)
            contentList.clear();
        totalCount = body.optInt("totalsize", -1);
        layoutJson = body.optJSONObject("layout");
        extraJson = body.optJSONObject("extra");
        contentList.addAll(parseModels(body.optJSONArray("list"), Content::new));
        return true;
    }

    public ArrayList<Content> getContentList() {
        return contentList;
    }

    /**
     * The number of contents the whole list holds on the server, -1 before a page arrived.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The page layout: {vgap, hgap, cells}.
     */
    public JSONObject getLayoutJson() {
        return layoutJson;
    }

    /**
     * How the list is shown, e.g. {type: "rolling"}.
     */
    public JSONObject getExtraJson() {
        return extraJson;
    }

    public static class Content extends ContentBase {
        public Content() {
        }

        public Content(Content other) {
            super(other);
        }

        public String getPriceText() {
            return getJson().optString("price_text");
        }

        public String getShopTag() {
            return getJson().optString("shop_tag");
        }

        public int getShopMode() {
            return getJson().optInt("shop_mode");
        }

        public boolean isFlashSale() {
            return getJson().optBoolean("flash_sale");
        }

        public boolean isNew() {
            return getJson().optBoolean("is_new");
        }

        public boolean isEmbeddedVideo() {
            return getJson().optBoolean("embedded_video");
        }

        public String getVideoId() {
            return getJson().optString("video_id");
        }

        public String getVideoUrl() {
            return getJson().optString("video_url");
        }

        public String getSourceType() {
            return getJson().optString("source_type");
        }

        public int getViType() {
            return getJson().optInt("vi_type");
        }

        public int getLinkType() {
            return getJson().optInt("link_type");
        }

        public String getLinkUrl() {
            return getJson().optString("link_url");
        }

        public void setLinkUrl(String linkUrl) {
            put("link_url", linkUrl);
        }

        public int getProductCount() {
            return getJson().optInt("product_count");
        }

        public String getPicUrl() {
            return getJson().optString("pic_url");
        }

        public String getPosterWideUrl() {
            return getJson().optString("poster_wide_url");
        }

        public String getClientPosterUrl() {
            return getJson().optString("client_poster_url");
        }

        public String getSquareImageUrl() {
            return getJson().optString("square_image_url");
        }

        public String getThumbnailUrl() {
            return getJson().optString("thumbnail_url");
        }

        public String getCoverUrl() {
            return getJson().optString("cover_url");
        }

        public String getIconUrl() {
            return getJson().optString("icon_url");
        }

        public void setIconUrl(String iconUrl) {
            put("icon_url", iconUrl);
        }

        public String getCarouselImageUrl() {
            return getJson().optString("carousel_image_url");
        }

        public String getGalleryImageUrl() {
            return getJson().optString("gallery_image_url");
        }

        public String getOriginalImageUrl() {
            return getJson().optString("original_image_url");
        }

        public String getSaleSuperscriptUrl() {
            return getJson().optString("sale_superscript_url");
        }

        public String getSubtitle() {
            return getJson().optString("subtitle");
        }

        public void setSubtitle(String subtitle) {
            put("subtitle", subtitle);
        }

        public String getScore() {
            return getJson().optString("score");
        }

        public void setScore(String score) {
            put("score", score);
        }

        public String getYear() {
            return getJson().optString("year");
        }

        public void setYear(String year) {
            put("year", year);
        }

        public int getUpdatedEpisode() {
            return getJson().optInt("updated_episode");
        }

        public void setUpdatedEpisode(int updatedEpisode) {
            put("updated_episode", updatedEpisode);
        }

        public String getLabel() {
            return getJson().optString("label");
        }

        public void setLabel(String label) {
            put("label", label);
        }

        public String getPackageName() {
            return getJson().optString("package_name");
        }

        public void setPackageName(String packageName) {
            put("package_name", packageName);
        }

        public String getSeriesId() {
            return getJson().optString("series_id");
        }

        public void setSeriesId(String seriesId) {
            put("series_id", seriesId);
        }

        public int getJumpType() {
            return getJson().optInt("jump_type");
        }

        public String getRecommendType() {
            return getJson().optString("recommend_type");
        }

        public JSONObject getExtraJson() {
            return getJson().optJSONObject("extra");
        }

        /**
         * The menu a SUBMENU content opens, null for other contents.
         */
        public GetMenuData.Menu getMenu() {
            JSONObject object = getJson().optJSONObject("menu");
            if (object == null)
                return null;
            GetMenuData.Menu menu = new GetMenuData.Menu();
            menu.fromJson(object);
            return menu;
        }

        public ParentInfo getParentInfo() {
            JSONObject object = getJson().optJSONObject("parent");
            return object != null ? new ParentInfo(object) : null;
        }

        public Action getAction() {
            JSONObject object = getJson().optJSONObject("action");
            return object != null ? new Action(object) : null;
        }

        /**
         * Makes this content an item of a page layout cell.
         */
        public void setCellConfig(JSONObject cell) {
            put("cell", cell);
        }

        /**
         * The menu of a content: the menu whose list holds it.
         */
        public static class ParentInfo {
            private final JSONObject json;

            ParentInfo(JSONObject json) {
                this.json = json;
            }

            public String getParentId() {
                return json.optString("parentid");
            }
        }

        /**
         * What a click on the content starts instead of the player: an intent of an action, a
         * data uri and a package and class.
         */
        public static class Action {
            private final JSONObject json;

            Action(JSONObject json) {
                this.json = json;
            }

            /**
             * Starts the intent; false when no app can take it.
             */
            public boolean perform(Context context) {
                Intent intent = new Intent(json.optString("action", Intent.ACTION_VIEW));
                String uri = json.optString("uri");
                if (!TextUtils.isEmpty(uri))
                    intent.setData(Uri.parse(uri));
                String packageName = json.optString("package");
                String className = json.optString("class");
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className))
                    intent.setClassName(packageName, className);
                else if (!TextUtils.isEmpty(packageName))
                    intent.setPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        }

        /**
         * A lower price for the content, shown as an image when enabled.
         */
        public static class ChangePrice {
            private final JSONObject json;

            ChangePrice(JSONObject json) {
                this.json = json;
            }

            public boolean isEnabled() {
                return json.optBoolean("enabled");
            }

            public String getImageUrl() {
                return json.optString("image_url");
            }
        }

        /**
         * A promotion of the content: an amount off (sale type "off") or a discount in tenths.
         */
        public static class PromotionSale {
            private final JSONObject json;

            PromotionSale(JSONObject json) {
                this.json = json;
            }

            public String getSaleType() {
                return json.optString("sale_type");
            }

            public String getOffAmount() {
                return json.optString("off_amount");
            }

            public String getDiscount() {
                return json.optString("discount");
            }

            public String getIconUrl() {
                return json.optString("icon_url");
            }
        }

        /**
         * Named values of a content's detail, such as "playInfo".
         */
        public static class DetailInfo {
            private final JSONObject json;

            DetailInfo(JSONObject json) {
                this.json = json;
            }

            public String getValue(String name) {
                return json.optString(name);
            }
        }
    }
}
