/*
 * Fills a list of hot words from the body's "list" array and replaces the last answer's words
 * inside the same list instance that getHotWords hands out.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The words most searched for that start like the words typed.
 */
public class GetHotWordsData extends ModelBase {
    private List<String> hotWords = new ArrayList<String>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONArray list = json.optJSONObject("response").optJSONObject("body").optJSONArray("list");
        hotWords.clear();
        // A missing array leaves the list empty but still counts as success.
        for (int i = 0; list != null && i < list.length(); i++)
            hotWords.add(list.optString(i));
        return true;
    }

    public List<String> getHotWords() {
        return hotWords;
    }
}
