/*
 * A single callback: success is false after a load error and true once the image is set.
 */
package com.zalveno.tvui.widget;

/**
 * Told when a RecyclingNetworkImageView has shown the image of its URL, or failed to load it.
 */
public interface ImageLoadListener {
    void onImageLoaded(RecyclingNetworkImageView view, boolean success);
}
