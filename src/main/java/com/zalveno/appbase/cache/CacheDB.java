package com.zalveno.appbase.cache;

import com.zalveno.appbase.db.SampleDB;

/**
 * Opens with no context, no file name and version 0.
 */
public class CacheDB extends SampleDB {
    protected CacheDB() {
        // 不指定上下文、数据库文件名，版本号为0
        super(null, null, 0);
    }
}
