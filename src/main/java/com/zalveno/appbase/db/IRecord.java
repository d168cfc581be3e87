package com.zalveno.appbase.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 代表一条数据库记录的接口类，实现该接口以方便操作数据库记录。
 *
 */
public interface IRecord {
    /**
     * 从一行记录中提取数据到当前实例的成员变量中。当执行SQL查询
     * 操作时，通过该接口可将数据存储到对象的成员变量中。
     *
     * @param cursor SQL query result pointer
     */
    void fromCursor(Cursor cursor);

    /**
     * 在执行UPDATE操作、生成ContentValues之前调用。
     */
    void prepareUpdate();

    /**
     * 返回记录的ID
     */
    long getId();

    /**
     * 将成员变量值存储到ContentValues中，该值将应用于INSERT和UPDATE
     * 操作。
     *
     * @param values 待更新的内容
     */
    void toValues(ContentValues values);

    /**
     * 返回记录表主键的列名。
     */
    String getPrimaryKey();

    /**
     * 添加该表的列定义语句，具体格式为"columnName DBTypeName"，例如
     * "id INTEGER PRIMARY KEY AUTOINCREMENT"。
     *
     * @param defs 列定义列表
     */
    void appendColumnDefs(ArrayList<String> defs);
}
