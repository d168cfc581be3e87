package com.zalveno.appbase.prj.bmtv.model;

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
    }
}
