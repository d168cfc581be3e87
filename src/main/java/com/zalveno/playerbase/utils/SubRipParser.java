/*
 * Holds only the entry type, a plain record whose public fields are set directly with no checks.
 */
package com.zalveno.playerbase.utils;

/**
 * SubRip (.srt) subtitles: each entry shows its text from a start to an end time.
 */
public class SubRipParser {

    /**
     * One subtitle entry; the times are in milliseconds of playback.
     */
    public static class Subtitle {
        public long startTime;
        public long endTime;
        public String text;
    }
}
