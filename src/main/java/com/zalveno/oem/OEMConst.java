/*
 * Names the actions and parameter keys passed between OEMManager and the OEM plugins.
 * OEMManager.init joins a channel's action names with commas, so no name may contain a comma.
 */
package com.zalveno.oem;

public class OEMConst {

    /**
     * The class holds only constants, and the constructor throws, so no instance can be made even
     * through reflection.
     */
    private OEMConst() {
        throw new IllegalStateException("OEMConst class...");
    }

    public static final String SPLASH_AD = "SPLASH_AD";
    public static final String TO_MAIN = "TO_MAIN";
    public static final String CHECK_AD = "CHECK_AD";

    public static final String LOGIN = "LOGIN";
    public static final String IS_LOGOUT = "IS_LOGOUT";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String LOGIN_STATUS = "LOGIN_STATUS";
    public static final String CLEAR_LOGIN = "CLEAR_LOGIN";
    public static final String REFRESH_LOGIN = "REFRESH_LOGIN";

    public static final String FETCH_TOKEN = "FETCH_TOKEN";
    public static final String RELEASE = "RELEASE";
    public static final String REPORT_HISTORY = "REPORT_HISTORY";
    public static final String PLAY = "PLAY";
    public static final String PAUSE = "PAUSE";
    public static final String RESTART = "RESTART";
    public static final String STOP = "STOP";
    public static final String RESUME = "RESUME";
    public static final String EXIT = "EXIT";
    public static final String FORWARD = "FORWARD";
    public static final String BACKWARD = "BACKWARD";
    /**
     * IN_PLAYER is set as an attribute, not invoked. OEMManager adds it to OEMs that list it while
     * a PlayController is set.
     */
    public static final String IN_PLAYER = "IN_PLAYER";
    public static final String PLAY_AUTH = "PLAY_AUTH";
    public static final String ABANDON_AUTH = "ABANDON_AUTH";
    public static final String IS_LOGIN = "IS_LOGIN";

    public static final String PLAY_INFO = "PLAY_INFO";
    public static final String IS_PLUGIN_READY = "IS_PLUGIN_READY";

    /**
     * These two keys are lowercase, and no channel's action list includes them. SEEK is handled
     * only in onOemCallback.
     */
    public static final String POSITION = "position";
    public static final String OFFSET = "offset";
    public static final String SEEK = "SEEK";
}
