package com.zalveno.appbase.cache;

import com.zalveno.appbase.db.SampleDB;

/**
 * Opens with no context and no file name, so the database lives in memory, at version 1.
 */
public class CacheDB extends SampleDB {
    protected CacheDB() {
        // 不指定上下文、数据库文件名，版本号为1
        super(null, null, 1);
    }
}
