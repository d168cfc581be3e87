package com.zalveno.appbase.prj;

/**
 * 协议容器
 */
public interface IProtocolList {
}
