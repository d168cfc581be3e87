/*
 * Parses response.body.list of the server answer into UpdateItem records; AppManager looks up a
 * package's item here to download its update.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The latest versions of the apps the server offers, kept as records.
 */
public class BatchCheckUpdateData extends ModelBase {
    private List<UpdateItem> updateList = new ArrayList<UpdateItem>();

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        // Each answer replaces the whole list; a rejected answer leaves the previous list in
        // place.
        updateList = parseModels(json.optJSONObject("response").optJSONObject("body").optJSONArray("list"), UpdateItem::new);
        return true;
    }

    public List<UpdateItem> getUpdateList() {
        return updateList;
    }

    /**
     * One app: {package_name, version_code, version_name, url}.
     */
    public static class UpdateItem extends JsonRecord {
        public String getPackageName() {
            return getJson().optString("package_name");
        }

        public String getUrl() {
            return getJson().optString("url");
        }

        /**
         * True when this version code is above the installed one of the app; false when the app is
         * not installed.
         */
        public boolean isNewerThan(Context context, ApplicationInfo app) {
            try {
                // For example, version_code 12 against an installed 10 gives true. A missing
                // version_code reads as 0, so it never wins over an installed version of 0 or
                // above.
                return getJson().optInt("version_code") > context.getPackageManager().getPackageInfo(app.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
