/*
 * Static bridge to the native screensaver library, loaded when the class is first used.
 * invokeAction sends an action code and a text argument to native code, and the Java side answers
 * through a single static ImageShowListener. cocosCallback forwards only ACTION_CB_FILENAME to
 * onShow, and getPicFileName asks the listener for a file name by index.
 */
package com.zalveno.cocos;

public class CocosJni {
    public static final String KEY_ANIM = "anim";
    public static final String KEY_BLUR_RADIUS = "blurRadius";
    public static final String KEY_BLUR_SIMPLE = "blurSimple";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_MODE = "mode";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICS = "pics";
    public static final String KEY_POSITION = "position";
    public static final String KEY_TRANS = "trans";

    public static final String VALUE_BLUR = ".cocos_blur";
    public static final String VALUE_FINISH = "finish";

    public static final int ACTION_LOAD_IMAGE = 0;
    public static final int ACTION_ADD_PATH = 1;
    public static final int ACTION_ADD_ITEM = 2;
    public static final int ACTION_PAUSE_APP = 3;
    public static final int ACTION_EXIT_APP = 4;
    public static final int ACTION_RESUME_APP = 5;
    public static final int ACTION_SHOW_IMAGE = 6;
    public static final int ACTION_ADD_IMAGE = 7;
    public static final int ACTION_LOAD_INDEX = 8;
    public static final int ACTION_CB_FILENAME = 10;

    static {
        // Runs once at class initialisation; if the library cannot be loaded, the class fails to
        // initialise and none of its members can be used.
        System.loadLibrary("screensaver");
    }

    /**
     * Only one listener is held, so setting another replaces it; null turns both callbacks into
     * no-ops, and getPicFileName then falls back to an empty name.
     */
    private static ImageShowListener showListener;

    public interface ImageShowListener {
        void onShow(String fileName);

        String getPicFileName(int index);
    }

    public static void setShowListener(ImageShowListener listener) {
        showListener = listener;
    }

    public static void cocosCallback(int action, String info) {
        // Every other action code is ignored here.
        if (action == ACTION_CB_FILENAME) {
            if (showListener != null) showListener.onShow(info);
        }
    }

    public static String getPicFileName(int picIndex) {
        String fileName = "";
        if (showListener != null)
            fileName = showListener.getPicFileName(picIndex);
        return fileName;
    }

    public static native void invokeAction(int action, String info);
}
