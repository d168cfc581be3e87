/*
 * Keeps a model's values in one JSONObject held by Model, which subclasses read with opt getters
 * and change with put. The whole object is written as text to a "json" TEXT column and parsed back
 * from it when read. Every constructor and every read path hands super.fromJson a non-null object,
 * falling back to an empty one when the text cannot be parsed.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model that reads its values from its JSON object and is stored as a record holding that JSON.
 */
public abstract class JsonRecord extends Model {
    public interface Fields extends Model.Fields {
        String json = "json";
    }

    public JsonRecord() {
        super.fromJson(new JSONObject());
    }

    /**
     * Copies the other record's values, so setters on the copy leave the other unchanged.
     */
    public JsonRecord(JsonRecord other) {
        super(other);
        try {
            // Round-tripping through text makes a deep copy, so nested objects and arrays are not
            // shared with the other record.
            super.fromJson(new JSONObject(other.getJson().toString()));
        } catch (JSONException e) {
            super.fromJson(new JSONObject());
        }
    }

    protected void put(String key, Object value) {
        try {
            // org.json throws here for a null key or a non-finite number; the trace is printed and
            // the value is dropped.
            getJson().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.json, getJson().toString());
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        try {
            // Text that cannot be parsed yields an empty record instead of an exception.
            super.fromJson(new JSONObject(cursor.getString(cursor.getColumnIndex(Fields.json))));
        } catch (JSONException e) {
            super.fromJson(new JSONObject());
        }
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        super.appendColumnDefs(columnDefs);
        columnDefs.add(Fields.json + " TEXT");
    }
}
