package com.zalveno.appbase.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库代理接口。实现该接口，创建指向SQLiteDatabase的任务转发
 * 方法。
 *
 */
public interface IDatabase {
    /* 获取指向数据库的引用，类似于引用计数，每次获取时引用计数加1。
     */
    IDatabase acquire();

    /**
     * 释放数据库引用，通常会关闭SQLiteDatabase。
     */
    void close();

    /**
     * 返回一个指向可读写的SQLiteDatabase。
     */
    SQLiteDatabase getWritableDatabase();

    /**
     * 返回一个指向可读的SQLiteDatabase。
     */
    SQLiteDatabase getReadableDatabase();
}
