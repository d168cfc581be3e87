package com.zalveno.playerbase;

import android.view.KeyEvent;
import android.view.View;

/**
 * Overlay above the video. PlayActivityBase adds the view returned by attach at full size.
 * Children are shown and hidden by view id.
 */
public interface IPlayMask {

    public static enum MaskType {
        MASK_TYPE_FULLSCREEN,
        MASK_TYPE_WINDOW,
        MASK_TYPE_LIVE,
    }

    void showChild(int id);

    void hideChild(int id);

    void toggleChild(int id);

    void showChildren(int... ids);

    void hideChildren(int... ids);

    /**
     * A child overlay observes playback and receives key events routed through the mask.
     */
    public static interface IPlayMaskChild extends IPlayObserver {

        /**
         * A key for a visible child, or one that shows a hidden child that is not pass-through.
         */
        boolean handleKey(KeyEvent event);

        /**
         * A key for a visible child while playing.
         */
        boolean handleKeyWhenShown(KeyEvent event);

        /**
         * Whether this key shows the hidden child.
         */
        boolean isShowKey(KeyEvent event);

        /**
         * Whether keys show the child; showing one such child hides the others.
         */
        boolean isShowByKey();

        boolean isKeyPassThrough();

        boolean isKeyBlocked();

        void blockKeys();

        void unblockKeys();

        boolean isShown();

        boolean isInteractive();

        /**
         * A visible child that is not locked keeps touches from the mask's own gestures.
         */
        boolean isLocked();

        void onShow();

        void onHide();
    }

    /**
     * Without play info the mask builds its common children; with a PlayInfoBase it rebuilds the
     * children that play info gives.
     */
    View attach(IPlayController c, Object info);

    MaskType getMaskType();
}
