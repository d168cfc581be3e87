/*
 * Callbacks that ActivityBase calls, passing itself, from its create, start, resume, pause, stop
 * and destroy lifecycle methods.
 */
package com.zalveno.appbase.activity;

import android.app.Activity;

/**
 * IActivityObserver可以被ActivityBase注册，用于接收Activity的事件通知。
 *
 */
public interface IActivityObserver {
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);
}
