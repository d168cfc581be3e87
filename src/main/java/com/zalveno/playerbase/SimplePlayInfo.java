/*
 * Stores two URLs fixed at construction and serves the play URL through PlayInfoBase's getter; the
 * class is abstract, so it is used through a subclass.
 */
package com.zalveno.playerbase;

import android.content.Context;

/**
 * A play info of two plain values, its play URL and its cover URL; a list row shows them as the
 * item's title and time.
 */
public abstract class SimplePlayInfo extends PlayInfoBase {
    private final String playUrl;
    private final String coverUrl;

    public SimplePlayInfo(Context context, String playUrl, String coverUrl) {
        super(context);
        this.playUrl = playUrl;
        this.coverUrl = coverUrl;
    }

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
