/*
 * Builds the schema for the helper from annotations. For each entity class listed in
 * ZLConfig.TABLE_ENTITY, it reflects over the declared fields and turns each IField-annotated
 * field into a column, then returns one CREATE TABLE IF NOT EXISTS statement per entity. The
 * database name and version also come from ZLConfig, and the constructor opens the database
 * straight away.
 */
package com.zalveno.qdguanghan.db;

import android.content.Context;

import java.lang.reflect.Field;

import net.wellenia.db.DatabaseHelper;
import net.wellenia.db.ZLConfig;
import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

/**
 * The database of ZLConfig, opened at once: one table for each entity class of
 * ZLConfig.TABLE_ENTITY, with a column for each field annotated with IField.
 */
public class ZlDb extends DatabaseHelper {

    public ZlDb(Context context) {
        open(context);
    }

    private static String getCreateStatement(Class<?> entity) {
        StringBuilder columns = new StringBuilder();
        for (Field field : entity.getDeclaredFields()) {
            IField column = field.getAnnotation(IField.class);
            if (column == null || column.notInclude()) {
                continue;
            }
            // A comma goes before every column except the first.
            if (columns.length() > 0) {
                columns.append(",");
            }
            // Only int and long fields become INTEGER; every other type, including Integer,
            // boolean and double, is declared TEXT.
            boolean number = field.getType() == int.class || field.getType() == long.class;
            columns.append(column.title()).append(number ? " INTEGER" : " TEXT");
            IId id = field.getAnnotation(IId.class);
            // An IId field gets PRIMARY KEY, or PRIMARY KEY AUTOINCREMENT when auto is set, and
            // its notNull flag is not applied. Example: an auto IId int field titled _id yields
            // "_id INTEGER PRIMARY KEY AUTOINCREMENT".
            if (id != null) {
                columns.append(id.auto() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (column.notNull()) {
                columns.append(" NOT NULL");
            }
        }
        // Every entity class must carry ITable, since getAnnotation returns null otherwise and
        // this line throws. IF NOT EXISTS leaves an existing table as it is, so fields added later
        // do not reach a table that already exists.
        return "CREATE TABLE IF NOT EXISTS " + entity.getAnnotation(ITable.class).name() + "(" + columns + ")";
    }

    @Override
    protected String[] getCreateStatements() {
        String[] statements = new String[ZLConfig.TABLE_ENTITY.length];
        for (int i = 0; i < statements.length; i++) {
            statements[i] = getCreateStatement(ZLConfig.TABLE_ENTITY[i]);
        }
        return statements;
    }

    @Override
    protected String getDatabaseName() {
        return ZLConfig.DATABASE_NAME;
    }

    @Override
    protected int getDatabaseVersion() {
        return ZLConfig.DATABASE_VERSION;
    }

    @Override
    protected String getLogTag() {
        return "ZlDb";
    }
}
