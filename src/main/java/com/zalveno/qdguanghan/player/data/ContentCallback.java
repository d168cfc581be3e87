package com.zalveno.qdguanghan.player.data;

import com.zalveno.appbase.ICommCallback;

/**
 * Holds the owner and the contentId that a request was issued for.
 */
public final class ContentCallback implements ICommCallback {
    public final PlayInfoContent owner;
    public final String contentId;

    public ContentCallback(PlayInfoContent owner, String contentId) {
        this.owner = owner;
        this.contentId = contentId;
    }
}
