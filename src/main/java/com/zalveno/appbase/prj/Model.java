/*
 * Base record for parsed models and database rows. It keeps the raw JSON object and response text,
 * and maps its id and two timestamps to the _id, date_created and date_modified columns. The dirty
 * flag decides whether the next toValues call stamps an insert or an update. prepareUpdate must
 * therefore come before toValues for an update; otherwise both timestamps are set as for a new
 * record.
 */
package com.zalveno.appbase.prj;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IView;
import com.zalveno.appbase.db.IRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Model implements IModel, IRecord, IView {
    public interface Fields extends BaseColumns {
    }

    /**
     * Stays -1 until fromCursor loads a row's _id.
     */
    private long id = -1;
    private long dateCreated = 0;
    private long dateModified = 0;
    private JSONObject json = null;
    private String responseText = "";

    public Model() {
    }

    /**
     * Shares other's JSONObject reference; dirty is not copied, so the copy starts as a new
     * record.
     */
    public Model(Model other) {
        this.id = other.id;
        this.dateCreated = other.dateCreated;
        this.dateModified = other.dateModified;
        this.json = other.json;
        this.responseText = other.responseText;
    }

    @Override
    public String getPrimaryKey() {
        return "_id";
    }

    @Override
    public void toValues(ContentValues values) {
        // Without prepareUpdate both timestamps get the same current time, as for an insert.
        if (!dirty) {
            long now = System.currentTimeMillis();
            dateCreated = now;
            values.put("date_created", now);
            dateModified = dateCreated;
            values.put("date_modified", now);
        } else {
            dateModified = System.currentTimeMillis();
            values.put("date_modified", dateModified);
            // Clearing dirty means a later toValues without prepareUpdate stamps a fresh
            // date_created again.
            dirty = false;
        }
    }

    @Override
    public boolean fromXml(XMLHelper helper) {
        // Accepts any XML without reading it, so XML answers count as successful unless a subclass
        // overrides this.
        return true;
    }

    @Override
    public boolean fromJson(JSONObject json) {
        // A null object leaves the stored json unchanged and reports failure.
        if (json != null) {
            this.json = json;
            return true;
        }
        return false;
    }

    @Override
    public boolean fromJsonArray(JSONArray array) {
        // Base models reject array answers, so a protocol with data type 2 fails unless a subclass
        // overrides this.
        return false;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Needs the cursor to hold the three columns that appendColumnDefs declares.
        this.id = cursor.getLong(cursor.getColumnIndex(getPrimaryKey()));
        this.dateCreated = cursor.getLong(cursor.getColumnIndex("date_created"));
        this.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        columnDefs.add(getPrimaryKey() + " INTEGER PRIMARY KEY");
        columnDefs.add("date_created" + " NUMERIC");
        columnDefs.add("date_modified" + " NUMERIC");
    }

    @Override
    public long getId() {
        return id;
    }

    public long getDateModified() {
        return dateModified;
    }

    public JSONObject getJson() {
        return json;
    }

    private boolean dirty = false;

    @Override
    public void prepareUpdate() {
        dirty = true;
    }

    void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
