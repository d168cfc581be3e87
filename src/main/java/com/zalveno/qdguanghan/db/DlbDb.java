/*
 * Declares the database dlb.db at version 1 and registers one table per row model. Each table is
 * registered under a key equal to its table name, so code elsewhere reaches it with
 * getTable(name), as AppInfo.queryAll does with "AppInfo". Each Table is given its row model
 * class.
 */
package com.zalveno.qdguanghan.db;

import android.content.Context;

import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.data.AppInfo;
import com.zalveno.qdguanghan.data.HFRecordContent;

/**
 * The app's database: history and favourite records, menus, the app black and white list, the
 * batch update list and the local apps.
 */
public class DlbDb extends SampleDB {
    private static final String NAME = "dlb.db";
    private static final int VERSION = 1;

    public DlbDb(Context context) {
        super(context, NAME, VERSION);
        // The key passed to addTable is what getTable looks up, so renaming a key breaks callers
        // that use the old string, such as AppInfo.queryAll.
        addTable("HFRecordContent", new Table("HFRecordContent", HFRecordContent.class, this));
        addTable("Menu", new Table("Menu", GetMenuData.Menu.class, this));
        addTable("AppWhiteBlackList", new Table("AppWhiteBlackList", GetAppBlackWhiteListData.class, this));
        addTable("BatchCheckUpdate", new Table("BatchCheckUpdate", BatchCheckUpdateData.UpdateItem.class, this));
        addTable("LocalApp", new Table("LocalApp", LocalApp.class, this));
        addTable("AppInfo", new Table("AppInfo", AppInfo.class, this));
    }
}
