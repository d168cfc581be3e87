/*
 * Stores the whole answer as JSON text in one column and rebuilds the model from it by running
 * fromJson again on the stored text.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps the app may show and may not show; kept as one record holding the answer.
 */
public class GetAppBlackWhiteListData extends ModelBase {
    public interface Fields extends ModelBase.Fields {
        String json = "json";
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.json, String.valueOf(getJson()));
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        try {
            // Re-parsing makes a stored row read back the same way a network answer is read; text
            // that fails to parse is only logged, and the model keeps its base fields.
            fromJson(new JSONObject(cursor.getString(cursor.getColumnIndex(Fields.json))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        super.appendColumnDefs(columnDefs);
        columnDefs.add(Fields.json + " TEXT");
    }
}
