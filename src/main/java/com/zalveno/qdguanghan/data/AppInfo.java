/*
 * Persists one installed package name as a row of the AppInfo table. appendColumnDefs adds its
 * column to the table definition, toValues writes the value and fromCursor reads it back, each
 * after the base Model's own columns.
 */
package com.zalveno.qdguanghan.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;
import com.zalveno.qdguanghan.activity.Wellenia;

import java.util.ArrayList;
import java.util.List;

/**
 * An app installed on the device, kept in DlbDb's "AppInfo" table by the package receiver's tasks.
 */
public class AppInfo extends Model {
    private String packageName;

    public AppInfo() {
    }

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Every recorded app.
     */
    public static List queryAll() {
        // Returns a raw List built by the table's selectAll; DlbDb registers the "AppInfo" table
        // with this class as its row model.
        return Wellenia.getInstance().getDlbDb().getTable("AppInfo").selectAll();
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put("packageName", packageName);
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        // getColumnIndex gives -1 when the column is absent, so the cursor must come from a table
        // whose columns include the one appendColumnDefs adds.
        packageName = cursor.getString(cursor.getColumnIndex("packageName"));
    }

    @Override
    public void appendColumnDefs(ArrayList<String> columnDefs) {
        super.appendColumnDefs(columnDefs);
        columnDefs.add("packageName TEXT");
    }
}
