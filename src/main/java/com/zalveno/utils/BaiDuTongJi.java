/*
 * Wraps StatService so the app can set up usage statistics once and then report page pauses,
 * resumes and named events. init must run before the other calls. Every other method swallows
 * exceptions, so a failed report is simply lost and never reaches the caller. Event labels are
 * sent as the category and the label joined by an underscore.
 */
package com.zalveno.utils;

import android.app.Fragment;
import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

public class BaiDuTongJi {
	/**
	 * Names to pass as the event argument of onEvent, onEventStart and onEventEnd.
	 */
	public static final String EVENT_ID_START_APP = "startApp";
	public static final String EVENT_ID_PLAY_VIDEO = "playVideo";
	public static final String EVENT_ID_UNINSTALL_APP = "uninstallApp";
	public static final String EVENT_ID_OPEN_CATALOG = "openCatalog";
	public static final String EVENT_ID_OPEN_DETAIL_PAGE = "openDetailPage";
	public static final String EVENT_ID_INSTALL_APP_COMPLETE = "installAppComplete";
	public static final String EVENT_ID_ADD_APP_TO_DESKTOP = "addAppToDesktop";
	public static final String EVENT_ID_OPEN_WEBVIEW = "openWebview";
	public static final String EVENT_ID_DOWNLOAD_COMPLETE = "downloadComplete";
	public static final String EVENT_ID_DISPLAY_QRCODE = "displayQRCode";

	/**
	 * Sets the app key and the channel, turns reporting on with mode 1, sends logs on a time
	 * interval of 2 and turns debug output off.
	 */
	public static void init(Context context) {
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
	     StatService.setAppChannel(context, "tvstore", true);
		StatService.setOn(context, 1);
		StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 2, false);
		StatService.setDebugOn(false);
	}
	
	public static void onPause(Fragment fragment) {
		try {
			StatService.onPause(fragment);
		} catch (Exception e) {
		}
	}

	public static void onPause(Context context) {
		try {
			StatService.onPause(context);
		} catch (Exception e) {
		}
	}

	/**
	 * The Fragment, Context and plain Object overloads each call the StatService method that takes
	 * the same type.
	 */
	public static void onPause(Object object) {
		try {
			StatService.onPause(object);
		} catch (Exception e) {
		}
	}

	public static void onResume(Fragment fragment) {
		try {
			StatService.onResume(fragment);
		} catch (Exception e) {
		}
	}

	public static void onResume(Context context) {
		try {
			StatService.onResume(context);
		} catch (Exception e) {
		}
	}

	public static void onResume(Object object) {
		try {
			StatService.onResume(object);
		} catch (Exception e) {
		}
	}

	/**
	 * Category "home" with label "play" is sent as "home_play"; a null category or label becomes
	 * the text "null" in the joined string.
	 */
	public static void onEvent(Context context, String event, String category,
			String label) {
		try {
			StatService.onEvent(context, event, category + "_" + label);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the label the same way as onEvent.
	 */
	public static void onEventEnd(Context context, String event,
			String category, String label) {
		try {
			StatService.onEventEnd(context, event, category
					+ "_" + label);
		} catch (Exception e) {
		}
	}

	public static void onEventStart(Context context, String event,
			String category, String label) {
		try {
			StatService.onEventStart(context, event, category
					+ "_" + label);
		} catch (Exception e) {
		}
	}
}
