/*
 * Names UI, paging, loading and player events as constants, each carrying a string equal to its
 * own name, and parse turns such a string back into the constant.
 */
package com.zalveno.utils;

public enum EventEnum {
    EVENT_LEFT_EDGE("EVENT_LEFT_EDGE"),
    EVENT_RIGHT_EDGE("EVENT_RIGHT_EDGE"),
    EVENT_TOP_EDGE("EVENT_TOP_EDGE"),
    EVENT_BOTTOM_EDGE("EVENT_BOTTOM_EDGE"),
    EVENT_AWAY_EDGE("EVENT_AWAY_EDGE"),
    EVENT_SCROLL_IDLE("EVENT_SCROLL_IDLE"),
    EVENT_SCROLL_START("EVENT_SCROLL_START"),
    EVENT_LOAD_START("EVENT_LOAD_START"),
    EVENT_LOAD_END("EVENT_LOAD_END"),
    EVENT_PAGE_LEFT("EVENT_PAGE_LEFT"),
    EVENT_PAGE_RIGHT("EVENT_PAGE_RIGHT"),
    EVENT_PLAYER_FULL_SCREEN("EVENT_PLAYER_FULL_SCREEN"),
    EVENT_PLAYER_SMALL_SCREEN("EVENT_PLAYER_SMALL_SCREEN"),
    EVENT_SELECT_TAB("EVENT_SELECT_TAB"),
    EVENT_SHOW_TOP("EVENT_SHOW_TOP"),
    EVENT_HIDE_TOP("EVENT_HIDE_TOP"),
    EVENT_BACK_TOP("EVENT_BACK_TOP"),
    EVENT_KNOWN("EVENT_KNOWN");

    private String value;

    private EventEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear, case-sensitive search over values(); null, an empty string or unlisted text such as
     * "event_left_edge" all fall back to EVENT_KNOWN instead of throwing as valueOf would.
     */
    public static EventEnum parse(String value) {
        if (value != null) {
            for (EventEnum event : EventEnum.values()) {
                if (value.equals(event.getValue())) {
                    return event;
                }
            }
        }
        return EVENT_KNOWN;
    }
}
