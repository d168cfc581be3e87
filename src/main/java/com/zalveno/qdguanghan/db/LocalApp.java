/*
 * Stores one flag per row in the LocalApp table: whether to show a notify icon. It is kept as an
 * INTEGER column, since SQLite has no boolean type. toValues writes 1 or 0, and fromCursor reads
 * any non-zero value as true, each after the base Model's columns.
 */
package com.zalveno.qdguanghan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

/**
 * An app on the device as the menus know it; it may carry a notify icon until its menu is seen.
 */
public class LocalApp extends Model {
    private boolean showNotifyIcon = false;

    public void setShowNotifyIcon(boolean showNotifyIcon) {
        this.showNotifyIcon = showNotifyIcon;
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put("showNotifyIcon", showNotifyIcon ? 1 : 0);
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        showNotifyIcon = cursor.getInt(cursor.getColumnIndex("showNotifyIcon")) != 0;
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        super.appendColumnDefs(columnDefs);
        columnDefs.add("showNotifyIcon INTEGER");
    }
}
