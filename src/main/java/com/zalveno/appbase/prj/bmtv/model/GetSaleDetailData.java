/*
 * Parses a sale answer: the body's content object becomes a Content, and its list array becomes
 * the plain contents shown with it. Content reads every field from its JSON on each call and
 * builds new helper objects (seller, tags, pictures, pay types) each time instead of caching them.
 * A nested object that is missing is replaced by an empty JSON object, so its getters return
 * defaults rather than failing. Only change_price and promotion_sale give null when absent.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product for sale: its detail, and the contents that play with it.
 */
public class GetSaleDetailData extends ModelBase {
    private Content content;
    private ArrayList<GetContentListData.Content> contentList = new ArrayList<GetContentListData.Content>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        // The content is parsed into a local first, so a failed content ends the parse as failed
        // and leaves the earlier content and list in place.
        Content content = new Content();
        if (!content.fromJson(body.optJSONObject("content")))
            return false;
        this.content = content;
        // The list is replaced only after the content parsed.
        contentList = parseModels(body.optJSONArray("list"), GetContentListData.Content::new);
        return true;
    }

    public Content getContent() {
        return content;
    }

    public ArrayList<GetContentListData.Content> getContentList() {
        return contentList;
    }

    public static class Content extends ContentBase {

        public String getCode() {
            return getJson().optString("code");
        }

        public String getNumber() {
            return getJson().optString("number");
        }

        public String getPriceText() {
            return getJson().optString("price_text");
        }

        public String getProviderNo() {
            return getJson().optString("provider_no");
        }

        public String getOtherInfo() {
            return getJson().optString("other_info");
        }

        public String getDetailUrl() {
            return getJson().optString("detail_url");
        }

        public String getQrUrl() {
            return getJson().optString("qr_url");
        }

        public String getStillImageUrl() {
            return getJson().optString("still_image_url");
        }

        public String getFloatLayerUrl() {
            return getJson().optString("float_layer_url");
        }

        public int getMaxCount() {
            // Defaults to 1 when max_count is absent, not 0.
            return getJson().optInt("max_count", 1);
        }

        /**
         * Sold only between the start and the end time (ms).
         */
        public boolean isTimeLimited() {
            return getJson().optBoolean("time_limited");
        }

        public long getStartTime() {
            // Both times read 0 when absent.
            return getJson().optLong("start_time");
        }

        public long getEndTime() {
            return getJson().optLong("end_time");
        }

        public Seller getSeller() {
            // A missing seller yields a Seller over an empty object, whose getName returns "".
            return new Seller(json("seller"));
        }

        public GetContentListData.Content.ChangePrice getChangePrice() {
            JSONObject object = getJson().optJSONObject("change_price");
            // A null return means the answer has no price change; callers must check for it.
            return object != null ? new GetContentListData.Content.ChangePrice(object) : null;
        }

        public GetContentListData.Content.PromotionSale getPromotionSale() {
            JSONObject object = getJson().optJSONObject("promotion_sale");
            return object != null ? new GetContentListData.Content.PromotionSale(object) : null;
        }

        public TvPlayUrlTags.Tag.Serie getPreviewVideo() {
            // Never null: a missing preview_video gives a Serie with "" id and play URL and index
            // 0.
            return new TvPlayUrlTags.Tag.Serie(json("preview_video"));
        }

        public TvPlayUrlTags getTvPlayUrlTags() {
            // A new TvPlayUrlTags is built from the tags array on each call.
            return new TvPlayUrlTags(getJson().optJSONArray("tags"));
        }

        /**
         * The id of the first series of the first tag, "" when there is none.
         */
        public String getFirstSerieId() {
            List<TvPlayUrlTags.Tag> tags = getTvPlayUrlTags().getTags();
            // Only the first tag is looked at, even if a later tag has series. Example: tags
            // [{series:[{id:"a"}]}] gives "a"; a first tag with no series gives "".
            if (!tags.isEmpty() && !tags.get(0).getSeries().isEmpty()) {
                return tags.get(0).getSeries().get(0).getId();
            }
            return "";
        }

        public List<Pic> getGalleryImages() {
            return parseItems(getJson().optJSONArray("gallery_images"), Pic::new);
        }

        public List<PayType> getPayTypes() {
            return parseItems(getJson().optJSONArray("pay_types"), PayType::new);
        }

        private JSONObject json(String name) {
            // Swaps a missing or non-object member for an empty object, so wrappers built from it
            // never hold null JSON.
            JSONObject object = getJson().optJSONObject(name);
            return object != null ? object : new JSONObject();
        }

        public static class Seller {
            private final JSONObject json;

            Seller(JSONObject json) {
                this.json = json;
            }

            public String getName() {
                return json.optString("name");
            }
        }

        public static class Pic {
            private final JSONObject json;

            Pic(JSONObject json) {
                this.json = json;
            }

            public String getUrl() {
                return json.optString("url");
            }
        }

        /**
         * A way to pay: by the QR code (qr flag above 0) or by phone (pay mode 0).
         */
        public static class PayType {
            private final JSONObject json;

            PayType(JSONObject json) {
                this.json = json;
            }

            public String getName() {
                return json.optString("name");
            }

            public float getAmount() {
                // Defaults to 0 when absent; narrowing the double to float can round amounts with
                // many digits.
                return (float) json.optDouble("amount", 0);
            }

            public int getPayMode() {
                return json.optInt("pay_mode");
            }

            public int getQrFlag() {
                // An absent qr_flag reads 0, which by the class rule is not a QR way to pay.
                return json.optInt("qr_flag");
            }

            public String getQrCodeUrl() {
                return json.optString("qr_code_url");
            }
        }

        /**
         * The play qualities of a content, each with its episodes.
         */
        public static class TvPlayUrlTags {
            private final List<Tag> tags;

            TvPlayUrlTags(JSONArray array) {
                tags = parseItems(array, Tag::new);
            }

            public List<Tag> getTags() {
                return tags;
            }

            /**
             * The tag of the rate, null when no tag has it.
             */
            public Tag getTag(int rate) {
                // When several tags share a rate, the first in array order wins; a tag without a
                // rate reads 0, so getTag(0) matches it.
                for (Tag tag : tags) {
                    if (tag.getRate() == rate)
                        return tag;
                }
                return null;
            }

            public static class Tag {
                private final JSONObject json;

                Tag(JSONObject json) {
                    this.json = json;
                }

                public String getId() {
                    return json.optString("id");
                }

                public String getName() {
                    return json.optString("name");
                }

                public int getIndex() {
                    return json.optInt("index");
                }

                public int getRate() {
                    return json.optInt("rate");
                }

                public String getQuality() {
                    return json.optString("quality");
                }

                public List<Serie> getSeries() {
                    // A new list is parsed on every call.
                    return parseItems(json.optJSONArray("series"), Serie::new);
                }

                public static class Serie {
                    private final JSONObject json;

                    Serie(JSONObject json) {
                        this.json = json;
                    }

                    public String getId() {
                        return json.optString("id");
                    }

                    public int getIndex() {
                        return json.optInt("index");
                    }

                    public String getPlayUrl() {
                        return json.optString("play_url");
                    }
                }
            }
        }
    }
}
