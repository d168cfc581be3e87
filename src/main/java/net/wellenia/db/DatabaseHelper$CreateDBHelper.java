package net.wellenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper$CreateDBHelper extends SQLiteOpenHelper {
	final DatabaseHelper owner;

	public DatabaseHelper$CreateDBHelper(DatabaseHelper helper, Context context) {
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
                String s = statements[i];
                db.execSQL(s);
            }

            db.setTransactionSuccessful();
            return;
        }
        catch (Exception exception) {
            android.util.Log.e(owner.getLogTag(), exception.getMessage(), exception);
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
     * Upgrade just reruns the create statements on the existing schema; old tables are not
     * dropped.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(owner.getLogTag(), (new StringBuilder("Upgrading database '")).append(owner.getDatabaseName()).append("' from version ").append(oldVersion).append(" to ").append(newVersion).toString());
        onCreate(db);
    }
}
