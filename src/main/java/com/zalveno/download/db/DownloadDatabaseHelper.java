/*
 * Creates and versions the SQLite database that holds downloads and their extra request headers.
 * onCreate and onUpgrade share one step loop that calls upgradeToVersion once for each version
 * above the old one. Version 1 builds both tables from scratch and drops any existing copy first.
 */
package com.zalveno.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadDatabaseHelper extends SQLiteOpenHelper{
	 private final String logTag = "DownloadDatabaseHelper";
	
	public DownloadDatabaseHelper(Context context){
		// Version 1 is the only step upgradeToVersion knows. If this number goes higher without a
		// matching case, every open fails with IllegalStateException.
		super(context,"dwnloads.db",null,1);
	}
	  @Override
	    public void onCreate(SQLiteDatabase db) {
	        // A new database counts as an upgrade from version 0, so the same loop builds it.
	        onUpgrade(db, 0, 1);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
	        // When the old version is above the new one, the steps restart from 0, which drops and
	        // recreates both tables.
	        if (oldV > newV) {
	            oldV = 0;
	        }
	        int version = oldV;
	        while(true) {
	            ++version;
	            if (version > newV) {
	                break;
	            }

	            this.upgradeToVersion(db, version);
	        }

	    }

	    private void upgradeToVersion(SQLiteDatabase db, int version) {
	        switch(version) {
	          case 1:
	                this.createDownloadsTable(db);
	                this.createRequestHeadersTable(db);
	                return;
	            default:
	                throw new IllegalStateException("Don't know how to upgrade to " + version);
	        }
	    }

	    private void createRequestHeadersTable(SQLiteDatabase db) {
	        db.execSQL("DROP TABLE IF EXISTS request_headers");
	        String s = "CREATE TABLE request_headers(id INTEGER PRIMARY KEY AUTOINCREMENT,download_id INTEGER NOT NULL,header TEXT NOT NULL,value TEXT NOT NULL);";
	        db.execSQL(s);
	    }

	    private void createDownloadsTable(SQLiteDatabase db) {
	        try {
	            db.execSQL("DROP TABLE IF EXISTS downloads");
	            db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY AUTOINCREMENT,uri TEXT, method INTEGER, no_integrity BOOLEAN, hint TEXT, _data TEXT, destination INTEGER, control INTEGER, status INTEGER, numfailed INTEGER, lastmod BIGINT, notificationpackage TEXT, cookiedata TEXT, useragent TEXT, total_bytes INTEGER, current_bytes INTEGER, etag TEXT, title TEXT, errorMsg TEXT, deleted BOOLEAN NOT NULL DEFAULT 0,description TEXT);");

	        } catch (SQLException e) {
	            // The error is logged and rethrown, so the database open fails rather than going
	            // on without a downloads table.
	            Log.e("DownloadDatabaseHelper", "couldn\'t create table in downloads database");
	            throw e;
	        }

	    }
}
