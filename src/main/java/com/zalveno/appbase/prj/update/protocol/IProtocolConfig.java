package com.zalveno.appbase.prj.update.protocol;

/**
 * 版本升级-版本解析规则
 */
public interface IProtocolConfig {

    /**
     * 获取版本解析规则名称
     */
    String getConfigName();

    /**
     * 获取版本解析规则 版本
     */
    int getConfigVersion();

}
