/*
 * Parses the "video" object into left and right CommonItem lists, then returns the base fromJson
 * result.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoData extends ModelBase {

    private List<CommonItem> leftItems;
    private List<CommonItem> rightItems;

    public VideoData(){
        leftItems = new ArrayList<CommonItem>();
        rightItems = new ArrayList<CommonItem>();
    }

    @Override
    public boolean fromJson(JSONObject json) {
        if (json == null) return false;
        JSONObject video = json.optJSONObject("video");
        // Without a "video" object the method returns false and the base fields stay unparsed.
        if (video == null) return false;
        JSONArray left = video.optJSONArray("left");
        int size;
        // An empty or missing array skips its loop, and the other side is still read.
        if (left != null && (size = left.length()) > 0){
            for (int i = 0; i < size; i++) {
                CommonItem item = new CommonItem();
                // optJSONObject returns null for a non-object entry, and the item is added anyway
                // with unset fields.
                item.fromJson(left.optJSONObject(i));
                leftItems.add(item);
            }
        }

        JSONArray right = video.optJSONArray("right");
        if (right != null && (size = right.length()) > 0){
            for (int i = 0; i < size; i++) {
                CommonItem item = new CommonItem();
                item.fromJson(right.optJSONObject(i));
                rightItems.add(item);
            }
        }
        return super.fromJson(json);
    }
}
