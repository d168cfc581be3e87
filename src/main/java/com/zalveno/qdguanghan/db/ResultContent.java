/*
 * Adds a play count read from the content's JSON key play_count; optInt gives 0 when the key is
 * missing or not a number.
 */
package com.zalveno.qdguanghan.db;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;

/**
 * A content of a result list, with the number of times it was played.
 */
public class ResultContent extends GetContentListData.Content {

    public int getPlayCount() {
        return getJson().optInt("play_count");
    }
}
