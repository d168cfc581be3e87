/*
 * Supplies the server base URL that request paths are appended to.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

public interface IProtocolConfig {
    /**
     * 获取服务器基本地址, 不能以'/'结尾
     */
    String getBaseUrl();
}
