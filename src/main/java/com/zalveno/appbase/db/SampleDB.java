/*
 * Wraps SQLiteOpenHelper with a name-to-Table registry and a count of open handles. Registered
 * tables supply the CREATE statements run when the database is first created. Each acquire must be
 * matched by one close, and the helper is only really closed when the count returns to zero.
 */
package com.zalveno.appbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SampleDB extends SQLiteOpenHelper implements IDatabase {
    private Map<String, Table> tables = new HashMap<String, Table>();
    private int openCount = 0;

    /**
     * 新建一SQLite数据库，指定上下文、数据库文件名、版本号。
     *
     * @param context 上下文
     * @param name 数据库文件名
     * @param version 版本号
     */
    public SampleDB(Context context, String name, int version) {
        // The null argument selects the default cursor factory.
        super(context, name, null, version);
    }

    @Override
    public synchronized IDatabase acquire() {
        ++openCount;
        return this;
    }

    public Table getTable(String tableName) {
        return tables.get(tableName);
    }

    @Override
    public synchronized void close() {
        --openCount;
        // One acquire then one close goes 1 to 0 and closes the helper, while nested acquires keep
        // it open.
        if (openCount == 0) {
            super.close();
        }
    }

    /**
     * 往数据库中添加一个表。表名尚未存在时，表名和表实例会添加到表实例表中。
     *
     * @param tableName 表名
     * @param table {@link Table}表实例。
     */
    public void addTable(String tableName, Table table) {
        // A duplicate name keeps the table registered first.
        if (!tables.containsKey(tableName)) {
            tables.put(tableName, table);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database is first created, so tables must be added before the first
        // get*Database call. HashMap iteration order decides the order of creation.
        for (Map.Entry<String, Table> entry : tables.entrySet()) {
            String sqlString = entry.getValue().getCreateSql();
            if (sqlString != null) {
                sqLiteDatabase.execSQL(sqlString);
            } else {
                Log.log("SampleDB", "Empty CREATE clause.");
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        /* do nothing */
    }
}
