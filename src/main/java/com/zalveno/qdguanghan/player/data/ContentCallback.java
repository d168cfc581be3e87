package com.zalveno.qdguanghan.player.data;

import com.zalveno.appbase.ICommCallback;

/**
 * Holds the owner and the contentId that a request was issued for, and hands the PLAY_AUTH answer
 * back to the owner: data is the authorized play URL, and an empty one refuses playback.
 */
public final class ContentCallback implements ICommCallback {
    public final PlayInfoContent owner;
    public final String contentId;

    public ContentCallback(PlayInfoContent owner, String contentId) {
        this.owner = owner;
        this.contentId = contentId;
    }

    @Override
    public void onCallback(String notify, int result, Object data) {
        owner.onPlayAuth(data == null || "".equals(data) ? null : String.valueOf(data));
    }
}
