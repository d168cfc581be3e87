/*
 * Parses a programme-guide response into a total count and a list of programme entries. The outer
 * fromJson runs the base-class check first, then reads the body and hands each array element to
 * the nested EPG parser. Only entries whose own parse succeeds are kept.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLiveEPGListData extends ModelBase {
    private int totalSize = 0;
    private List<EPG> epgList = new ArrayList<GetLiveEPGListData.EPG>();

    @Override
    public boolean fromJson(JSONObject object) {
        if (!super.fromJson(object))
            return false;

        JSONObject body = object.optJSONObject("response").optJSONObject("body");
        totalSize = body.optInt("totalsize");
        JSONArray list = body.optJSONArray("list");
        // A missing list returns false, but totalSize has already been updated and any earlier
        // entries are left in place.
        if (list == null)
            return false;
        // Clearing first means a repeated parse replaces the entries rather than appending to
        // them.
        epgList.clear();
        for (int i = 0, count = list.length(); i < count; i++) {
            EPG epg = new EPG();
            // optJSONObject gives null for a non-object element, and EPG.fromJson rejects null, so
            // such elements are skipped.
            if (epg.fromJson(list.optJSONObject(i)))
                epgList.add(epg);
        }
        return true;
    }

    public List<EPG> getEpgList() {
        return epgList;
    }

    public static class EPG extends ModelBase {
        private String id2, title, beginTime, endTime, saleNo, contentId;
        private long duration;
        private double salePrice;

        @Override
        public boolean fromJson(JSONObject object) {
            if (object == null)
                return false;

            id2 = object.optString("id");
            title = object.optString("title");
            beginTime = object.optString("begintime");
            endTime = object.optString("endtime");
            duration = object.optLong("duration");
            saleNo = object.optString("saleno");
            // If the key is missing or not numeric, optDouble yields NaN, while optLong above
            // yields 0.
            salePrice = object.optDouble("saleprice");
            contentId = object.optString("contentId");
            return true;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId2() {
            return id2;
        }

        /**
         * The content on sale during the programme.
         */
        public String getSaleContentId() {
            return contentId;
        }
    }
}
