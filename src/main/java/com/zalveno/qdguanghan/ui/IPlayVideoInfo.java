/*
 * Only the video's title is asked for.
 */
package com.zalveno.qdguanghan.ui;

/**
 * The video a MaskView shows its title over.
 */
public interface IPlayVideoInfo {
    String getTitle();
}
