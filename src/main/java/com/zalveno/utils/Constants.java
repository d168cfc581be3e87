/*
 * Holds shared constants for the app: player error codes, JSON keys and style values for layout
 * data, intent and action keys, type codes for lists and background items, weekday labels, and
 * animation and heap limits.
 */
package com.zalveno.utils;

public class Constants {

    private Constants() {
        // Throwing also stops instantiation through reflection, so only the static members are
        // ever used.
        throw new IllegalStateException("Constants class");
    }

    //播放4K视频时遇到的错误码
    public static final int ERROR_CODE_1601 = 1601;
    //服务器拒绝播放
    public static final int ERROR_CODE_1602 = 1602;

    /**
     * Shares the value 1003 with TYPE_GRID, so a check that mixes result codes with item types
     * cannot tell the two apart.
     */
    public static final int BFGW_RESULT_OK = 1003;

    public static final String VERSION = "version";

    public static final String STYLE = "style";
    public static final String STYLE_PLACE_HOLDER = "placeholder";
    public static final String STYLE_ROUNDED_CORNER = "rounded-corner";
    public static final String STYLE_BALD = "bald";

    public static final String ROLLING = "rolling";

    public static final String COLS = "cols";
    public static final String CELLS = "cells";
    public static final String IMGURL = "imgurl";
    public static final String ROWS = "rows";
    public static final String COL_SPAN = "colspan";
    public static final String ROW_SPAN = "rowspan";

    /**
     * Ordered from Sunday at index 0 through Saturday at index 6; any index outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] weeks = {"星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Holds the same strings as ACT_SEARCH and ACT_HISTORY, so a value written under one constant
     * equals the other when compared.
     */
    public static final String FROM_SEARCH ="search";
    public static final String FROM_HISTORY = "history";
    /**
     * Integer code, unlike the string keys around it, for use where an int request or result code
     * is expected.
     */
    public static final int ACTIVITY_FROM_HISTORY_OR_FAVORITE = 100;
    public static final String KEY_FROM = "from";
    public static final String AUTO_PLAY = "autoplay";

    /**
     * Kept as a String rather than a number, so comparisons need equals() and leading zeros or
     * length are preserved as written.
     */
    public static final String IQIYI_PROVIDER_ID = "990961740";
    public static final String TYPE = "type";

    public static final String ACT_FAVORITE = "favorite";
    public static final String ACT_HISTORY = "history";
    public static final String ACT_SEARCH = "search";
    public static final String ACT_ADDR_LIST = "addr_list";
    public static final String ACT_ADDR_ADD = "addr_add";

    /**
     * Values 0 to 2 fall in a separate range from the 1000 to 1006 item types below, so the two
     * groups never collide.
     */
    public static final int TYPE_PERSONAL = 0;
    public static final int TYPE_FAVORITE = 1;
    public static final int TYPE_HISTORY = 2;

    public static final String TYPE_MORE = "more";
    public static final String HGAP = "hgap";
    // Background Image Item Type
    public static final int TYPE_CAROUSEL = 1000;
    public static final int TYPE_BOTTOM = 1001;
    public static final int TYPE_METRO = 1002;
    public static final int TYPE_GRID = 1003;
    public static final int TYPE_SUBJECT = 1004;
    public static final int TYPE_TITLE = 1005;
    public static final int TYPE_ROW = 1006;


    /**
     * Full package-style names, unlike the short keys elsewhere in this class, so these extras
     * stay distinct from plain keys such as "id" or "type".
     */
    public static final String INTENT_EXTRA_MENU_ID = "com.zalveno.qdguanghan.activity.MENU.ID";
    public static final String INTENT_EXTRA_MENU_PARENTID = "com.zalveno.qdguanghan.activity.MENU.PARENTID";
    public static final String INTENT_EXTRA_MENU_TITLE = "com.zalveno.qdguanghan.activity.MENU.TITLE";
    public static final String INTENT_EXTRA_MENU_BACKGROUND = "com.zalveno.qdguanghan.activity.MENU.BACKGROUND";

    //poster unit
    public static final String CELL_ID = "id";
    public static final String SERIES_ID = "seriesId";
    public static final String GROUP_ID = "groupId";

    // Live fragment Action
    public static final String KEY_ACTION = "act";
    public static final String KEY_FROM_MAIN_ACTIVITY = "from_main";
    public static final String KEY_TO_MAIN_ACTIVITY = "to_main";
    public static final String KEY_FROM_START_ACTIVITY = "from_start";
    public static final String KEY_CONTENT_ID = "contentid";
    public static final String KEY_BACK_HOME = "backhome";
    public static final String KEY_LIVE = "live";

    public static final String SP_LIVE_HISTORY = "sp_live_history";
    public static final String INTENT_EXTRA_START_BY_RECOMMEND = "startByRecommend";
    // 动画图片内存限制
    public static final int ANIM_HEAP_SIZE_LIMIT = 256;

    // 移动的动画时间
    public static final long MOVE_ANIM_DURATION = 200;

    // 图片淡出的动画时间
    public static final int IMAGE_FADE_DURATION = 200;

    /**
     * MAX_HEAP_LIMIT is twice MAX_HEAP_LIMIT_256, which equals ANIM_HEAP_SIZE_LIMIT.
     */
    public static final int TWO = 2;
    public static final int MAX_HEAP_LIMIT = 512;
    public static final int MAX_HEAP_LIMIT_256 = 256;

}
