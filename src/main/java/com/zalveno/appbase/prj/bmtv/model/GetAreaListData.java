/*
 * Each accepted answer replaces the whole list. Area wraps one JSON object of response.body.list
 * and reads its id and name on each call.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The areas under one area: provinces under 0, cities under a province, districts under a city.
 */
public class GetAreaListData extends ModelBase {
    private List<Area> areaList = new ArrayList<Area>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        areaList = parseItems(json.optJSONObject("response").optJSONObject("body").optJSONArray("list"), Area::new);
        return true;
    }

    public List<Area> getAreaList() {
        return areaList;
    }

    public static class Area {
        private final JSONObject json;

        Area(JSONObject json) {
            this.json = json;
        }

        public int getId() {
            // optInt gives 0 when the id is missing.
            return json.optInt("id");
        }

        public String getName() {
            return json.optString("name");
        }

        /**
         * The name, as the area wheels show it.
         */
        @Override
        public String toString() {
            // An area with no name shows as an empty label, not as null.
            return getName();
        }
    }
}
