package com.zalveno.appbase.app;

import android.content.Intent;

/**
 * 派生IAppObserver用于处理应用的关闭和打开。
 *
 */
public interface IAppObserver {
    /**
     * 当用户打开了您的应用时触发此次事件。
     */
    void onAppOpened(Intent intent, String name);

    /**
     * 当用户将应用的相关上下文信息发生变化时
     */
    void onAppChanged(Intent intent, String name);

    /**
     * 当用户退出了您的应用后触发此次事件
     */
    void onAppClosed(Intent intent, String name);
}
