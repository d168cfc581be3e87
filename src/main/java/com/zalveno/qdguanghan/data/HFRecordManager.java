/*
 * A static store for user records such as history and favorites, kept in the HFRecordContent table
 * of DlbDb. Each call opens the database and runs one select, insert, upsert or delete, keyed by
 * record_type plus contentid or package_name, then closes it. Saving merges into an existing
 * matching row instead of adding a second one. Every write sets the shared recordsChanged flag,
 * which callers read with hasChanged and reset with clearChanged.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.utils.Log;
import com.zalveno.oem.OEMManager;
import com.zalveno.qdguanghan.db.DlbDb;
import com.zalveno.utils.TongJi;

import java.util.HashMap;
import java.util.List;

public class HFRecordManager {
    /**
     * The constructor always throws, so the class is used only through its static methods.
     */
    private HFRecordManager() {
        throw new IllegalStateException("HFRecordManager class");
    }

    /**
     * Set by every write path, including saveRecordAsync, and cleared only by clearChanged.
     */
    private static boolean recordsChanged = false;

    public static void saveRecord(Context context, HFRecordContent content) {
        saveRecordWithReport(context, content, false);
    }

    public static void saveRecordWithReport(Context context, HFRecordContent content, boolean report) {
        Log.d("", "add record position:" + content.getPosition());
        HashMap<String, String> fields = new HashMap<String, String>();

        // A record with a package name is matched by package_name, anything else by contentid. A
        // record that has both uses package_name.
        String id = TextUtils.isEmpty(content.getPackageName()) ? "contentid" : "package_name";
        String value = TextUtils.isEmpty(content.getPackageName()) ? content.getContentId() : content.getPackageName();
        fields.put(id, value);
        fields.put("record_type", content.getRecordType());
        // AUTO_RECOMMEND items are stored under the type named by their recommend type, so later
        // content_type filters see that type.
        if (ContentBase.ContentType.AUTO_RECOMMEND == content.getContentType()) {
            content.setContentType(ContentBase.ContentType.fromValue(content.getRecommendType()));
        }

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        List<? extends IRecord> olds = table.selectWhere(fields);
        // With no match the whole record is inserted. Otherwise only the first match is merged
        // with the new values and written back under the same key fields.
        if (olds.isEmpty()) {
            table.insert(content);
        } else {
            HFRecordContent old = (HFRecordContent) olds.get(0);
            old.mergeFrom(content);
            table.upsertWhere(old, fields);
        }
        db.close();
        // favorite is compared ignoring case but history must match exactly, and history is
        // reported only when report is true.
        if ("favorite".equalsIgnoreCase(content.getRecordType())) {
            TongJi.onEvent(context, "addFavorite", content.getContentName(), content.getContentId());
        }
        if (report && "history".equals(content.getRecordType())) {
            OEMManager.invoke("REPORT_HISTORY", content, null);
        }
        HFRecordManager.recordsChanged = true;
    }

    public static void saveRecordAsync(final Context context, final HFRecordContent content, final boolean report) {
        // The flag below is set when the thread starts, so hasChanged can be true before the row
        // is written.
        new Thread(() -> HFRecordManager.saveInternal(context, content, report)).start();
        HFRecordManager.recordsChanged = true;
    }

    public static void removeRecord(Context context, HFRecordContent content) {
        HashMap<String, String> fields = new HashMap<String, String>();
        // Removal always matches on contentid, never on package_name.
        fields.put("contentid", content.getContentId());
        fields.put("record_type", content.getRecordType());

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        table.deleteWhere(fields);
        db.close();
        HFRecordManager.recordsChanged = true;
    }

    public static void removeRecordsByType(Context context, String recordType) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("record_type", recordType);

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        table.deleteWhere(fields);
        db.close();
        HFRecordManager.recordsChanged = true;
    }

    public static boolean hasChanged() {
        return recordsChanged;
    }

    public static boolean hasRecord(Context context, String recordType, String contentId) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("record_type", recordType);
        fields.put("contentid", contentId);

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        List<? extends IRecord> olds = table.selectWhere(fields);
        db.close();

        return !olds.isEmpty();
    }

    private static void saveInternal(Context context, HFRecordContent content, boolean report) {
        saveRecordWithReport(context, content, report);
    }

    public static List<HFRecordContent> getRecords(Context context, String recordType, String contentType) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("record_type", recordType);
        // An empty contentType adds no content-type filter; rows come back newest modified first.
        if (!TextUtils.isEmpty(contentType)) {
            fields.put("content_type", contentType);
        }

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        List list = table.selectWhereOrdered(fields, "date_modified DESC");
        db.close();
        return list;
    }

    public static HFRecordContent getHistoryRecord(Context context, String id) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("record_type", "history");
        fields.put("contentid", id);

        SampleDB db = new DlbDb(context);
        Table table = db.getTable("HFRecordContent");
        List<? extends IRecord> olds = table.selectWhere(fields);
        db.close();

        // Returns null when there is no history row for this id; otherwise returns the first
        // match.
        return olds.isEmpty() ? null : (HFRecordContent) olds.get(0);
    }

    public static void clearChanged() {
        HFRecordManager.recordsChanged = false;
    }
}
