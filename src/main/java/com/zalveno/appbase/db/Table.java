/*
 * Binds one SQLite table to an IRecord class and runs inserts, selects, updates, upserts and
 * deletes on it through an IDatabase. Each operation acquires the database, works on it and closes
 * it, so the IDatabase reference count decides when the connection really closes. Records are
 * built by reflection, both to collect column definitions for CREATE TABLE and to hold each result
 * row. Map-based variants turn equality conditions into parameterized where clauses.
 */
package com.zalveno.appbase.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Table {
    /**
     * Instantiated with newInstance, so it needs an accessible no-argument constructor.
     */
    private Class<? extends IRecord> recordClass = null;
    private String tableName = null;
    private IDatabase database;

    /**
     * Turns a map into a clause and its arguments; e.g. {id=5, name=a} gives "id=? AND name=?"
     * with {"5","a"}, in the map's iteration order.
     */
    class whereClauseHelper {
        String whereClause = null;
        String[] whereArgs = null;
        public whereClauseHelper(Map<String, String> cond) {
            // Null or empty conditions leave both fields null, meaning no WHERE, so the operation
            // covers every row.
            if (cond == null || cond.size() <= 0) {
                return;
            }
            StringBuilder clause = new StringBuilder();
            whereArgs = new String[cond.size()];
            int i = 0;
            for (Map.Entry<String, String> c : cond.entrySet()) {
                if (clause.length() > 0) {
                    clause.append(" AND ");
                }
                clause.append(c.getKey()).append("=?");
                // Filled in the same loop as the clause, so each argument lines up with its
                // placeholder.
                whereArgs[i++] = c.getValue();
            }
            whereClause = clause.toString();
        }

        String[] getWhereArgs() {
            return whereArgs;
        }

        String getWhereClause() {
            return whereClause;
        }
    }

    /**
     * 创建一个表对象，需要传入表名、表实例记录类、数据库实例。
     *
     * @param tableName 表名
     * @param recordClass 表实例记录类
     * @param database IDatabase数据库
     */
    public Table(String tableName, Class<? extends IRecord> recordClass, IDatabase database) {
        this.tableName = tableName;
        this.recordClass = recordClass;
        this.database = database;
    }

    public long delete2(String whereClause, String[] whereArgs) {
        long id = 0;
        if (database != null) {
            SQLiteDatabase db = database.acquire().getWritableDatabase();
            // A null whereClause removes every row.
            id = db.delete(this.tableName, whereClause, whereArgs);
            database.close();
        }
        return id;
    }

    public long deleteWhere(Map<String, String> cond) {
        whereClauseHelper helper = new whereClauseHelper(cond);
        return delete2(helper.getWhereClause(), helper.getWhereArgs());
    }

    public long deleteAll() {
        return delete2(null, null);
    }

    public String getCreateSql() {
        String sqlString = null;
        try {
            // This instance exists only to list the column definitions.
            IRecord rec = this.recordClass.newInstance();
            ArrayList<String> defs = new ArrayList<String>();
            rec.appendColumnDefs(defs);
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(this.tableName).append("(");
            for (String def : defs) {
                sb.append(def).append(",");
            }
            // Drops the trailing comma; e.g. defs {"id INTEGER","name TEXT"} on table t give
            // "CREATE TABLE t(id INTEGER,name TEXT);".
            int commaIndex = sb.lastIndexOf(",");
            if (-1 != commaIndex) {
                sb.deleteCharAt(commaIndex);
            }
            sb.append(");");
            sqlString = sb.toString();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null if the record class cannot be instantiated, which SampleDB.onCreate logs and skips.
        return sqlString;
    }

    /**
     * 插入一条记录。
     *
     * @param rec 数据库表记录
     * @return 记录的ID，如果>0表示插入成功，否则表示插入失败
     */
    public long insert(IRecord rec) {
        long id = 0;
        if (database != null && rec != null) {
            SQLiteDatabase db = database.acquire().getWritableDatabase();
            ContentValues value = new ContentValues();
            rec.toValues(value);
            // SQLiteDatabase.insert returns the new row ID or -1 on error, while 0 means the
            // database or record was null.
            id = db.insert(this.tableName, null, value);
            database.close();
        }
        return id;
    }

    /**
     * 批量插入记录。
     *
     * @param recs 记录列表
     * @return 各条记录插入后返回值之和。
     */
    public long insertAll(List<? extends IRecord> recs) {
        long successfulInsertedCount = 0;
        if (database != null && recs != null) {
            SQLiteDatabase db = database.acquire().getWritableDatabase();
            // All inserts share one transaction and are committed together.
            db.beginTransaction();
            for (IRecord rec : recs) {
                ContentValues value = new ContentValues();
                rec.toValues(value);
                // Sums row IDs, not a count: IDs 7 and 8 give 15, and each failed insert adds -1.
                successfulInsertedCount += db.insert(this.tableName, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            database.close();
        }
        return successfulInsertedCount;
    }

    /**
     * 更新或插入一条记录。
     *
     * @return 更新时为受影响的记录数，插入时为新记录的ID。
     */
    public long upsert(IRecord rec, String where, String[] vals) {
        long id = 0;
        if (database != null && rec != null) {
            SQLiteDatabase db = database.acquire().getWritableDatabase();
            // Only this probe's row count is used, to choose between update and insert.
            Cursor cur = db.query(tableName, null, where, vals, null, null, null);
            if (cur.getCount() > 0) {
                // The outer acquire keeps the count above zero across the nested acquire and
                // close, so the helper stays open: 0→1, then update goes 2→1, then 513 brings it
                // to 0.
                id = update(rec, where, vals);
            } else {
                // Insert ignores the where clause, so the row holds only what toValues writes.
                id = insert(rec);
            }
            cur.close();
            database.close();
        }
        return id;
    }

    public long upsertWhere(IRecord rec, Map<String, String> cond) {
        whereClauseHelper helper = new whereClauseHelper(cond);
        return upsert(rec, helper.getWhereClause(), helper.getWhereArgs());
    }

    public List<? extends IRecord> selectAll() {
        return query2(null, null, null, null, null);
    }

    /**
     * 根据查询语句进行查找。
     *
     * @param where 查询语句，如 id = ? AND name = ?
     * @param args 查询内容，如 new String[] {"12345", "named"}
     * @return 符合查询语句的记录列表
     */
    public List<? extends IRecord> select(String where, String args[]) {
        return query2(where, args, null, null, null);
    }

    public List<? extends IRecord> query2(
            String where,
            String[] whereArgs,
            String groupBy,
            String having,
            String orderBy
    ) {
        List<IRecord> recs = new ArrayList<IRecord>();
        // Expects a non-null database.
        SQLiteDatabase db = database.acquire().getReadableDatabase();
        Cursor cursor = db.query(tableName, null, where, whereArgs, groupBy, having, orderBy);
        // With no rows the cursor is already after the last, so an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                IRecord rec = recordClass.newInstance();
                rec.fromCursor(cursor);
                recs.add(rec);
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return recs;
    }

    public List<? extends IRecord> selectWhere(Map<String, String> cond) {
        whereClauseHelper helper = new whereClauseHelper(cond);
        return query2(helper.getWhereClause(), helper.getWhereArgs(), null, null, null);
    }

    public List<? extends IRecord> selectWhereOrdered(Map<String, String> cond, String orderString) {
        whereClauseHelper helper = new whereClauseHelper(cond);
        return query2(helper.getWhereClause(), helper.getWhereArgs(), null, null, orderString);
    }

    /**
     * 根据记录ID更新
     *
     * @param rec IRecord对象
     * @return 受影响的记录数
     */
    public long updateByPrimaryKey(IRecord rec) {
        long recordId = 0;
        if (rec != null) {
            // E.g. primary key "id" and getId 42 give update(rec, "id=?", {"42"}).
            recordId = updateByColumn(rec, rec.getPrimaryKey(),
                    Long.toString(rec.getId()));
        }
        return recordId;
    }

    /**
     * 利用指定的列字段更新。
     *
     * @return 受影响的记录数
     */
    public long updateByColumn(IRecord rec, String name, String value) {
        // The column name goes into the SQL text, while the value is bound as an argument.
        return update(rec, name + "=?", new String[] { value });
    }

    /**
     * 根据where语句更新
     *
     * @param rec IRecord对象
     * @param where where字句
     * @param vals where字句的参数
     * @return 被更新的记录数
     */
    public long update(IRecord rec, String where, String[] vals) {
        long recordId = 0;
        if (this.database != null && rec != null) {
            SQLiteDatabase db = database.acquire().getWritableDatabase();
            ContentValues value = new ContentValues();
            // Runs before toValues so the record can adjust its fields before they are copied.
            rec.prepareUpdate();
            rec.toValues(value);
            // Returns the number of rows changed, and a null where updates every row.
            recordId = db.update(this.tableName, value, where, vals);
            database.close();
        }
        return recordId;
    }

    public interface WhereClauseCallback {}
}
