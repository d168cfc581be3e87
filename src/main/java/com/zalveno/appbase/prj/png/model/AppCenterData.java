/*
 * Parses the app center reply into apps to show ("appcenter") and apps to exclude ("exclude"),
 * each entry holding a package and activity name. Both arrays are read before the base fromJson
 * runs, and its result is the return value, so items are kept even when it returns false.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCenterData extends ModelBase {

    /**
     * Both lists grow with each fromJson call, and nothing clears them.
     */
    private List<AppCenterItem> items;               // 可展示的应用
    private List<AppCenterItem> excludeItems;       // 需要排除的应用

    public AppCenterData() {
        items = new ArrayList<AppCenterItem>();
        excludeItems = new ArrayList<AppCenterItem>();
    }

    @Override
    public boolean fromJson(JSONObject json) {
        if (json == null) return false;

        //appcenter
        JSONArray appcenter = json.optJSONArray("appcenter");
        int size;
        if (appcenter != null && (size = appcenter.length()) > 0) {
            for (int i = 0; i < size; i++) {
                AppCenterItem item = new AppCenterItem();
                // A non-object entry yields null, so the item is added with packageName and
                // activityName still null.
                item.fromJson(appcenter.optJSONObject(i));
                items.add(item);
            }
        }

        //exclude
        JSONArray exclude = json.optJSONArray("exclude");
        if (exclude != null && (size = exclude.length()) > 0) {
            for (int i = 0; i < size; i++) {
                AppCenterItem item = new AppCenterItem();
                item.fromJson(exclude.optJSONObject(i));
                excludeItems.add(item);
            }
        }
        return super.fromJson(json);
    }

    /**
     * An inner class, so each item keeps a reference to its AppCenterData.
     */
    public class AppCenterItem extends ModelBase {

        private String packageName;
        private String activityName;

        @Override
        public boolean fromJson(JSONObject json) {
            if (json == null) return false;
            packageName = json.optString("package");
            activityName = json.optString("activity");
            return super.fromJson(json);
        }
    }
}
