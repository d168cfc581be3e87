/*
 * Stand-in of Umeng's analytics SDK class com.umeng.analytics.MobclickAgent, which utils/TongJi
 * and MainActivity call to count pages and events. It sends nothing: analytics services are not
 * rebuilt here; it only lets the project's code run.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Empty bodies: nothing is recorded or uploaded, unlike Umeng's SDK, which reports pages and
 * events.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onKillProcess(Context context) {
    }
}
