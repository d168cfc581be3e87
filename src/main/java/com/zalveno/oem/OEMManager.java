/*
 * Routes named actions between the app and OEM plugins, using static state shared by all callers.
 * init registers at most one plugin, chosen by the build channel, and gives it its action list and
 * a callback into onOemCallback. From then on, getResult, invoke and the attribute calls reach
 * only OEMs whose action set holds the name. onOemCallback turns player actions sent back by a
 * plugin into calls on the current PlayController. setPlayController reports that controller to
 * OEMs as the IN_PLAYER attribute. A separate map holds properties keyed by string.
 */
package com.zalveno.oem;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.ICommCallback;
import com.zalveno.playerbase.PlayController;
import com.zalveno.qdguanghan.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OEMManager {

    private OEMManager() {
        throw new IllegalStateException("OEMManager class...");
    }

    private static List<IOEMInterface> oems = new ArrayList<>();
    private static Map<String, Object> properties = new HashMap<>();
    private static PlayController playController;

    /**
     * Only OEMs that list attr among their actions receive it. For example, IN_PLAYER is in the
     * CHANNEL_JSYD list only, so only that plugin gets it.
     */
    private static void addAttr(String attr) {
        for (IOEMInterface oem : oems) {
            if (oem.hasAction(attr)) {
                oem.addAttr(attr);
            }
        }
    }

    public static void addOEM(IOEMInterface oem) {
        // contains uses equals, so an OEM added twice is kept once.
        if (!oems.contains(oem)) {
            oems.add(oem);
        }
    }

    public static void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public static Object getProperty(String key) {
        return properties.get(key);
    }

    public static Object getResult(String action, Object params) {
        // The first OEM in registration order that holds the action answers, even if its answer is
        // null. The result is also null when no OEM holds it.
        for (IOEMInterface oem : oems) {
            if (oem.hasAction(action)) {
                return oem.getResult(action, params);
            }
        }
        return null;
    }

    public static void init(Context context) {
        // A channel with no case leaves both strings empty, so no OEM is loaded.
        String oemClass = "";
        String actionStrings = "";
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_ZNDS:
                oemClass = "com.zalveno.oem.OEMZnds";
                actionStrings = OEMConst.SPLASH_AD + ","
                        + OEMConst.CHECK_AD + ","
                        + OEMConst.TO_MAIN;
                break;
            case CHANNEL_JSYD:
                oemClass = "com.zalveno.oem.OEMJsyd";
                actionStrings = OEMConst.FETCH_TOKEN + ","
                        + OEMConst.LOGIN + ","
                        + OEMConst.RELEASE + ","
                        + OEMConst.REPORT_HISTORY + ","
                        + OEMConst.PLAY + ","
                        + OEMConst.PAUSE + ","
                        + OEMConst.RESTART + ","
                        + OEMConst.STOP + ","
                        + OEMConst.RESUME + ","
                        + OEMConst.EXIT + ","
                        + OEMConst.FORWARD + ","
                        + OEMConst.BACKWARD + ","
                        + OEMConst.IN_PLAYER + ","
                        + OEMConst.PLAY_AUTH + ","
                        + OEMConst.ABANDON_AUTH + ","
                        + OEMConst.IS_LOGIN;
                break;
            case CHANNEL_BFGW:
                oemClass = "com.zalveno.oem.OEMBfgw";
                actionStrings = OEMConst.LOGIN + ","
                        + OEMConst.CLEAR_LOGIN + ","
                        + OEMConst.REFRESH_LOGIN + ","
                        + OEMConst.LOGIN_STATUS + ","
                        + OEMConst.IS_LOGOUT + ","
                        + OEMConst.PHONE_NUMBER;
                break;
            case CHANNEL_IQIYI:
                oemClass = "com.zalveno.oem.OEMIQiyi";
                actionStrings = OEMConst.PLAY_INFO + ","
                        + OEMConst.IS_PLUGIN_READY;
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(oemClass)) {
            try {
                // The class needs a public no-argument constructor. A missing class or a failing
                // init is printed, and the OEM is not registered.
                IOEMInterface oem = (IOEMInterface) Class.forName(oemClass).newInstance();
                // Actions and the callback are given only after init returns.
                oem.init(context);
                // For example, the CHANNEL_IQIYI string "PLAY_INFO,IS_PLUGIN_READY" splits into
                // two actions.
                String[] actions = actionStrings.split(",");
                oem.addActions(Arrays.asList(actions));
                oem.setCallback(OEMManager::onOemCallback);
                addOEM(oem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void invoke(String action, Object params, ICommCallback callback) {
        // Unlike getResult, every matching OEM is invoked, each with the same callback.
        for (IOEMInterface oem : oems) {
            if (oem.hasAction(action)) {
                oem.invoke(action, params, callback);
            }
        }
    }

    /**
     * Returns false when no OEM answers or the answer is not a Boolean.
     */
    public static boolean isBoolean(String action, Object params) {
        Object obj = getResult(action, params);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    public static boolean isProperty(String key) {
        Object obj = properties.get(key);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        return false;
    }

    /**
     * Maps actions sent back by an OEM onto the current PlayController. Each action is ignored
     * while no controller is set, and unknown actions are ignored too. BACKWARD, FORWARD and SEEK
     * need params to be an Integer, or the cast throws.
     */
    public static void onOemCallback(String action, Object params, ICommCallback callback) {
        switch (action) {
            case OEMConst.PLAY:
                if (playController != null) {
                    playController.prepareAndPlay(false);
                }
                break;
            case OEMConst.PAUSE:
                if (playController != null) {
                    playController.pause();
                }
                break;
            case OEMConst.RESUME:
                if (playController != null) {
                    playController.start();
                }
                break;
            case OEMConst.BACKWARD:
                if (playController != null) {
                    playController.seekBackward((Integer) params);
                }
                break;
            case OEMConst.FORWARD:
                if (playController != null) {
                    playController.seekForward((Integer) params);
                }
                break;
            case OEMConst.RESTART:
                if (playController != null) {
                    // RESTART seeks to position 0.
                    playController.seekTo(0);
                }
                break;
            case OEMConst.STOP:
                if (playController != null) {
                    playController.resetEngine();
                }
                break;
            case OEMConst.EXIT:
                if (playController != null) {
                    playController.release();
                }
                break;
            case OEMConst.SEEK:
                if (playController != null) {
                    playController.seekTo((int) params);
                }
                break;
            default:
        }
    }

    private static void removeAttr(String attr) {
        for (IOEMInterface oem : oems) {
            if (oem.hasAction(attr)) {
                oem.removeAttr(attr);
            }
        }
    }

    public static void removeProperty(String key) {
        properties.remove(key);
    }

    /**
     * A controller adds IN_PLAYER to OEMs that list it, and null removes it, so the attribute
     * follows whether a player is set.
     */
    public static void setPlayController(PlayController controller) {
        playController = controller;
        if (controller != null) {
            addAttr(OEMConst.IN_PLAYER);
        } else {
            removeAttr(OEMConst.IN_PLAYER);
        }
    }

}
