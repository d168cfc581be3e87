/*
 * Parses recommended items from the response body into Content objects reused from the
 * content-list model, and keeps only the items that parse successfully.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;

public class GetRecommendListData extends ModelBase {
    /**
     * Stays -1 until a parse runs; after that, optInt gives 0 if the key is absent.
     */
    private int totalSize = -1;
    private ArrayList<Content> recommendList = new ArrayList<GetContentListData.Content>();

    @Override
    public boolean fromJson(JSONObject object) {
        if (!super.fromJson(object))
            return false;

        JSONObject body = object.optJSONObject("response").optJSONObject("body");

        totalSize = body.optInt("totalsize");
        JSONArray array = body.optJSONArray("recommend_list");
        // Because the null check is in the loop condition, a missing array yields no items and the
        // method still returns true.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            Content content = new Content();
            if (content.fromJson(obj))
                recommendList.add(content);
        }
        return true;
    }

    public ArrayList<Content> getRecommendList() {
        return recommendList;
    }
}
