/*
 * Base class for a SQLite database whose subclass supplies the name, the version, the log tag and
 * the create statements. open builds a CreateDBHelper from these and keeps the writable database
 * in db, which every data method uses, so open must be called first. Most methods log and swallow
 * SQL errors and return 0, -1 or null, but execSQL and update let them propagate. The nested
 * helper runs the create statements when the database is first created and again on an upgrade.
 */
package net.wellenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper {
	protected abstract String[] getCreateStatements();

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected abstract String getLogTag();

	protected SQLiteDatabase db = null;
	protected CreateDBHelper helper = null;

	/**
	 * Does nothing if open was never called; otherwise closing the helper closes the database it
	 * opened.
	 */
	public void close() {
		if (helper != null) {
			Log.i(getLogTag(), "Close database '" + getDatabaseName() + "'");
			helper.close();
		}
	}

	/**
	 * Returns the number of rows deleted, or 0 if the delete throws.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int ret = 0;
		try {
			ret = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e("DELETE", e.toString());
		}

		return ret;
	}

	public void deleteAll(String table) {
		try {
			db.delete(table, null, null);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same as delete, except a failure prints the stack trace instead of logging the error under a
	 * tag.
	 */
	public int deleteValue(String table, String whereClause, String[] whereArgs) {
		int ret = 0;
		try {
			ret = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return ret;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);

	}

	/**
	 * An empty table name returns -1 without touching the database; otherwise the result is the
	 * row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insert(String table, ContentValues values) {
		if (table.length() > 0) {
			return db.insert(table, "", values);
		} else {
			return -1;
		}
	}

	public void open(Context context) {
		Log.i(getLogTag(), "Open database '" + getDatabaseName() + "'");
		helper = new CreateDBHelper(this, context);
		db = helper.getWritableDatabase();

	}

	/**
	 * Returns null when the table name or the column list is empty, or when the query throws; a
	 * null or empty sort order means no ORDER BY.
	 */
	public Cursor query(String table, String columns[], String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (table.length() != 0 && columns.length != 0) {
			String orderBy;
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = null;
			} else {
				orderBy = sortOrder;
			}
			try {
				c = db.query(table, columns, selection, selectionArgs, null,
						null, orderBy);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
		}
		return c;
	}

	/**
	 * Works like the other query but can ask for distinct rows.
	 */
	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		if (table.length() != 0 && columns.length != 0) {
			String orderBy;
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = null;
			} else {
				orderBy = sortOrder;
			}
			try {
				c = db.query(distinct, table, columns, selection, selectionArgs,
						null, null, orderBy, null);
			} catch (Exception e) {
				Log.e(getLogTag(), e.toString());
			}
		}
		return c;
	}

	/**
	 * Any error is swallowed and null is returned.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor result = null;
		try {

			result = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Updates the matching rows and, if none changed, inserts the values as a new row. The result
	 * is 1 when that insert returns a positive row id and the update count otherwise. On an empty
	 * table the update gives 0 and the insert gives row id 1, so 1 is returned; if the insert
	 * fails it gives -1, so 0 is returned.
	 */
	public int update(String table, ContentValues cv, String selection,
			String[] selectionArgs) {
		int rowid = 0;
		rowid = db.update(table, cv, selection, selectionArgs);

		long t = 0;
		if (rowid == 0) {// 没有更新成功
			t = db.insert(table, "", cv);

		}
		return (t > 0) ? 1 : rowid;
	}

	/**
	 * SQLiteOpenHelper that takes the database name and version from its owner and asks the owner
	 * for the create statements.
	 */
	static class CreateDBHelper extends SQLiteOpenHelper {
		final DatabaseHelper owner;

		public CreateDBHelper(DatabaseHelper helper, Context context) {
	        super(context, helper.getDatabaseName(), null, helper.getDatabaseVersion());
	        owner = helper;
	    }

	    /**
	     * All statements run in one transaction; if any fails, none are kept and the error is logged
	     * and rethrown.
	     */
	    private void executeStatements(String statements[], SQLiteDatabase db) {
	        if (statements == null)
	            return;
	        db.beginTransaction();
	        try {
	            int i = 0;
	            for (int j = statements.length; i < j; i++) {
	                String statement = statements[i];
	                db.execSQL(statement);
	            }

	            db.setTransactionSuccessful();
	            return;
	        }
	        catch (Exception exception) {
	            android.util.Log.e(owner.getLogTag(), exception.getMessage(), exception);
	            // Unchecked exceptions are rethrown as they are, and checked ones are wrapped in a
	            // RuntimeException.
	            if (exception instanceof RuntimeException)
	                throw (RuntimeException) exception;
	            throw new RuntimeException(exception);
	        }
	        finally {
	            db.endTransaction();
	        }
	    }

	    public void onCreate(SQLiteDatabase db) {
	        executeStatements(owner.getCreateStatements(), db);
	    }

	    /**
	     * Runs the create statements again on the existing database without dropping anything.
	     * They must therefore tolerate tables that already exist, or the upgrade throws.
	     */
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w(owner.getLogTag(), (new StringBuilder("Upgrading database '")).append(owner.getDatabaseName()).append("' from version ").append(oldVersion).append(" to ").append(newVersion).toString());
	        onCreate(db);
	    }
	}
}
