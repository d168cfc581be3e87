/*
 * Parses the "channel" array into ChannelItem entries holding a key, name, picture URL and http
 * URL. It then runs the base fromJson and returns its result.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelData extends ModelBase {

    private List<ChannelItem> channels;

    public ChannelData() {
        channels = new ArrayList<ChannelItem>();
    }

    @Override
    public boolean fromJson(JSONObject json) {
        if (json == null) return false;
        // A missing or empty array leaves channels unchanged, and entries from earlier calls stay.
        JSONArray channe = json.optJSONArray("channel");
        int size;
        if (channe != null && (size = channe.length()) > 0) {
            for (int i = 0; i < size; i++) {
                ChannelItem item = new ChannelItem();
                // For a non-object entry fromJson returns false at once, so an item with null
                // strings and channelKey 0 is still added.
                item.fromJson(channe.optJSONObject(i));
                channels.add(item);
            }
        }
        return super.fromJson(json);
    }

    public class ChannelItem extends ModelBase {

        private final int defaultCode = 0;
        private final int defaultIndex = -1;

        private int channelKey;
        private String channelName;
        private String channelPicUrl;
        private String httpUrl;

        @Override
        public boolean fromJson(JSONObject json) {
            if (json == null) return false;
            channelKey = json.optInt("channelKey");
            channelName = json.optString("channelName");
            channelPicUrl = json.optString("channelPicUrl");
            // The JSON key is all lower case, "httpurl", unlike the field.
            httpUrl = json.optString("httpurl");
            return super.fromJson(json);
        }
    }
}
