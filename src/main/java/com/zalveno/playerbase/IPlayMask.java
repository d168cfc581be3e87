package com.zalveno.playerbase;

import android.view.KeyEvent;
import android.view.View;

/**
 * Overlay above the video. PlayActivityBase adds the view returned by createView at full size.
 */
public interface IPlayMask {

    public static enum MaskType {
        MASK_TYPE_FULLSCREEN,
        MASK_TYPE_WINDOW,
        MASK_TYPE_LIVE,
    }

    void showMask(int... type);

    void hideMask(int... type);

    /**
     * A child overlay observes playback and receives key events routed through the mask.
     */
    public static interface IPlayMaskChild extends IPlayObserver {

        boolean handleKeyDown(KeyEvent event);

        boolean handleKeyUp(KeyEvent event);

        boolean handleKeyPress(KeyEvent event);

        boolean isShown();

        boolean canHide();

        boolean isInteractive();

        boolean isLocked();

        public boolean isActive();

        void onShow();

        void onHide();
    }

    View createView(IPlayController c, Object args);

    MaskType getMaskType();
}
