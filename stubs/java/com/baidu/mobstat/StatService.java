/*
 * Stand-in of Baidu Mobile Statistics' com.baidu.mobstat.StatService, which utils/TongJi and
 * utils/BaiDuTongJi call to count pages and events. It sends nothing: analytics services are not
 * rebuilt here; it only lets the project's code run.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean withPreferenceSave) {
    }

    public static void setOn(Context context, int exceptionLog) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval,
            boolean onlyWifi) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setForTv(Context context, boolean forTv) {
    }

    public static void onResume(Object pageOwner) {
    }

    public static void onPause(Object pageOwner) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
    }
}
