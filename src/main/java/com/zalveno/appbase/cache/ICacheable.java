/*
 * Contract for objects cached under a unique key until an expiry time.
 */
package com.zalveno.appbase.cache;

public interface ICacheable {
    /**
     * 返回该缓存对象的过期时间。
     */
    long getExpiryTime();

    /**
     * 返回该缓存对象的唯一键。
     */
    String getCacheKey();
}
