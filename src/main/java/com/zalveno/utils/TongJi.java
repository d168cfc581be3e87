/*
 * Forwards analytics to two SDKs. Baidu StatService is called only when Config reports
 * isSupported, and each of its calls is wrapped so that exceptions are printed and swallowed.
 * Umeng MobclickAgent is called without that check, except in onEventStart and onEventEnd, which
 * report only to Baidu. init configures both SDKs and must run before any other call. Activity
 * overloads use MobclickAgent onResume/onPause, while Fragment overloads use onPageStart/onPageEnd
 * with pageName. LongEvent times a span between start and end and reports it to both SDKs.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.baidu.mobstat.StatService;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TongJi {
    public static final String TAG = "TongJi";
    public static final String EVENT_ID_OPEN_DETAIL_PAGE = "openDetailPage";
    public static final String EVENT_ID_PLAY_VIDEO = "playVideo";
    public static final String EVENT_ID_PLAYPOINT = "playPoint";
    public static final String EVENT_ID_DOWNLOAD_COMPLETE = "downloadComplete";
    public static final String EVENT_ID_INSTALL_APP_COMPLETE = "installAppComplete";
    public static final String EVENT_ID_UNINSTALL_APP = "uninstallApp";
    public static final String EVENT_ID_START_APP = "startApp";
    public static final String EVENT_ID_ADD_APP_TO_DESKTOP = "addAppToDesktop";
    public static final String EVENT_ID_SEARCH = "search";
    public static final String EVENT_ID_OPENSEARCH = "openSearch";
    public static final String EVENT_ID_FROM_SEARCH = "fromSearch";
    public static final String EVENT_ID_OPENFAVORITE = "openFavorite";
    public static final String EVENT_ID_ADDFAVORITE = "addFavorite";
    public static final String EVENT_ID_OPENHISTORY = "openHistory";
    public static final String EVENT_ID_FROM_HISTORY = "fromHistory";
    public static final String EVENT_ID_VIEWCATALOG = "viewCatalog";
    public static final String EVENT_ID_OPEN_CATALOG = "openCatalog";
    public static final String EVENT_ID_OPEN_WEBVIEW = "openWebview";
    public static final String EVENT_ID_DISPLAY_QRCODE = "displayQRCode";
    public static final String EVENT_ID_PLAYATWINDOW = "playAtWindow";
    public static final String EVENT_ID_VIEWSHOPDETAIL = "viewShopDetail";
    public static final String EVENT_ID_LOGIN_SUCCESS_FROM_HOME = "loginSuccessFromHome";
    public static final String EVENT_ID_DISPLAY_QRCODE_AT_PLAYING = "displayQRCodeAtPlaying";
    public static final String EVENT_ID_CLICK_MENU_KEY_FROM_PLAYER = "clickMenuKeyFromPlayer";
    public static final String EVENT_ID_CLICK_MENU_KEY_FROM_LIVE = "clickMenuKeyFromLive";
    public static final String EVENT_ID_SHOW_RECOMMEND_FROM_PLAYER = "showRecommendFromPlayer";
    public static final String EVENT_ID_CLICK_BUY_FROM_PLAYER = "clickBuyFromPlayer";
    public static final String EVENT_ID_INPUT_MOBILE_NO_FROM_PLAYER = "inputMobileNoFromPlayer";
    public static final String EVENT_ID_BUY_SUCCESS_FROM_PLAYER = "BuySuccessFromPlayer";
    public static final String EVENT_ID_CLICK_BUY_FROM_DETAIL = "clickBuyFromDetail";
    public static final String EVENT_ID_INPUT_MOBILE_NO_FROM_DETAIL = "inputMobileNoFromDetail";
    public static final String EVENT_ID_BUY_SUCCESS_FROM_DETAIL = "BuySuccessFromDetail";
    public static final String EVENT_ID_INPUT_MOBILE_NO_FROM_HOME = "inputMobileNoFromHome";

    public static final String EVENT_ID_OPEN_SHOP_DETAIL = "openShopDetail";
    public static final String EVENT_ID_VIEWSHOPPICS = "viewShopPics";
    /**
     * This constant has the same value as EVENT_ID_OPEN_PERSON_CENTER, so events sent with either
     * one cannot be told apart.
     */
    public static final String EVENT_ID_OPEN_ADDRESS_MANAGE = "openPersonCenter";
    public static final String EVENT_ID_BACK_FROM_LIVE = "backFromLive";
    public static final String EVENT_ENTER_LIVE = "enterLive";
    public static final String EVENT_ID_OPEN_PERSON_CENTER = "openPersonCenter";
    public static final String EVENT_CHANGE_LIVE = "changeLive";

    //统计使用时长
    public static class LongEvent{
        private Context context;
        private String eventId;
        private Map<String,String> props;
        /**
         * A value of 0 means start has not been called since the last end.
         */
        private long startTime = 0;

        public LongEvent(Context context, String eventId ){
            this.context = context;
            this.eventId = eventId;
            props = new HashMap<>();
        }

        public void changeEventId(String eventId ) {
            this.eventId = eventId;
        }

        public void addProp(String key,String value) {
            // props is a HashMap, so adding an existing key replaces its value.
            props.put(key,value);
        }

        public void clearProp(){
            props.clear();
        }

        public void delProp(String key){
            props.remove(key);
        }

        public void start(){
            startTime = System.currentTimeMillis();
        }

        public void end() {
            // If start was never called, startTime is 0 and diff equals the current epoch time, so
            // that event passes the threshold below.
            long diff =  System.currentTimeMillis() - startTime;
            startTime = 0;
            // Spans under 2000 ms are dropped for both SDKs. Example: 1,999 ms sends nothing,
            // while 2,000 ms is reported.
            if(diff < 2000 ){
                return;
            }

            Iterator it = props.entrySet().iterator();
            // The Baidu duration is sent only when Baidu is supported and at least one prop
            // exists.
            if( Config.getInstance().isSupported() && it.hasNext() ) {
                try {
                    Map.Entry<String,String> entry = (Map.Entry<String,String>)it.next();

                    String key = "" ;
                    // The iterator is restarted, so the entry read above is overwritten. The label
                    // becomes the first non-null key in HashMap iteration order, which is not
                    // insertion order.
                    it = props.entrySet().iterator();
                    while (it.hasNext()) {
                        entry = (Map.Entry<String,String>)it.next();
                        key = entry.getKey();
                        if( key != null ) {
                            break;
                        }
                    }

                    // Baidu receives the duration in milliseconds, labeled with that single key
                    // only.
                    StatService.onEventDuration(context, this.eventId, key, diff);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Umeng always receives all props and whole seconds, truncated. Example: 5,999 ms is
            // sent as 5. The call is made even when props is empty.
            MobclickAgent.onEventValue(context, eventId, props, (int)(diff / 1000) );
        }
    }

    private TongJi() {
        throw new IllegalStateException("Tongji class");
    }

    public static void init(Context context) {
        StatService.setForTv(context, true);
        UMConfigure.init(context, Config.getInstance().getAppId(),
                Config.getInstance().getChannelCode(), UMConfigure.DEVICE_TYPE_BOX, null);
        // Manual page mode relies on the explicit onPageStart/onPageEnd calls in the Fragment
        // overloads.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setLogEnabled( true );
    }

    public static void onPause(android.app.Activity activity, String pageName) {
        // pageName is only logged here; neither SDK receives it in the Activity overloads.
        Log.debug(TAG, "onPause(Activity activity, String " + pageName
                + ")");
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        MobclickAgent.onPause( activity);
    }

    public static void onPause(Fragment fragment,
            String pageName) {
        Log.debug(TAG, "onPause(Fragment fragment, String " + pageName
                + ")");
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onPause(fragment.getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // This call ends the page that onResume(Fragment) started, so both calls need the same
        // pageName.
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onResume(android.app.Activity activity, String pageName) {
        Log.debug(TAG, "onResume(Activity activity, String " + pageName
                + ")");
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onResume( activity);
    }

    public static void onResume(Fragment fragment,
            String pageName) {
        Log.debug(TAG, "onResume(Fragment fragment, String " + pageName
                + ")");
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onResume(fragment.getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onPageStart(pageName);
    }

    public static void onEvent(Context context, String eventID, String label) {
        Log.debug(TAG, "onEvent( eventID " + eventID + " label:" + label + ")");
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onEvent(context, eventID, label);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onEvent(context, eventID, label);
    }

    public static void onEvent(Context context, String eventID, String label, String label2) {
        // Joins the two labels with an underscore. Example: "a" and "b" become "a_b".
        onEvent(context, eventID, label + "_" + label2);
    }

    public static void onEvent(android.content.Context context, String eventID) {
        Log.debug(TAG, "onEvent( eventID " + eventID + ")");
        if (Config.getInstance().isSupported()) {
            try {
                // Baidu receives an empty label, while Umeng uses its overload without a label.
                StatService.onEvent(context, eventID, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onEvent(context, eventID);
    }

    /**
     * Reports only to Baidu. It must receive the same eventID and labels as onEventStart, because
     * both methods build the label as label + "_" + label2.
     */
    public static void onEventEnd(Context context, String eventID, String label, String label2) {
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onEventEnd(context, eventID, label + "_" + label2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onEventStart(Context context, String eventID, String label, String label2) {
        if (Config.getInstance().isSupported()) {
            try {
                StatService.onEventStart(context, eventID, label + "_" + label2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
