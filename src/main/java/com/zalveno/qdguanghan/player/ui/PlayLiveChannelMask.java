/*
 * Shows the left-side channel list, a LiveChannelLayout, as a focusable overlay. The enter key
 * opens it, but only when the controller holds a non-empty PlayInfoArrayBase. While it is open,
 * navigation keys restart a 5000 ms hide timer and BACK closes it. The play controller and raw
 * key-downs are passed on to the layout, so the layout depends on setPlayController having been
 * called.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.data.PlayInfoLive;
import com.zalveno.qdguanghan.player.ui.widget.LiveChannelLayout;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveChannelMask extends PlayMaskChildBase {

    public PlayLiveChannelMask(Context context) {
        super(context);
        initView(context);
    }

    private LiveChannelLayout channelLayout;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mask_live_channel_layout, this);
        channelLayout = findViewById(R.id.container_menu);
        channelLayout.setVisibility(VISIBLE);
        channelLayout.setMaskChild(this);
        // The list's children get focus first, and this container takes it only if none of them
        // does.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    private void hideMask() {
        if (getVisibility() == VISIBLE && getPlayMask() != null) {
            getPlayMask().hideChild(getId());
        }
    }

    /**
     * Returns false for null play info (instanceof fails on null), for a single item and for an
     * empty list.
     */
    private boolean hasChannels() {
        IPlayInfo channel = getPlayController().getPlayInfo();
        if (channel instanceof PlayInfoArrayBase && ((PlayInfoArrayBase) channel).getPlayInfos().size() > 0) {
            return true;
        }
        return false;
    }

    public void showMask() {
        if (getPlayMask() != null) {
            getPlayMask().showChild(getId());
        }
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Navigation and confirm keys are consumed and push the auto-hide back by a full 5000 ms.
        // BACK stops the timer and closes the list.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                cancelHideTimer();
                startHideTimer();
                return true;
            case KeyEvent.KEYCODE_BACK:
                cancelHideTimer();
                if (isShown()) {
                    getPlayMask().hideChild(getId());
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        return UIUtils.isEnterKey(event.getKeyCode()) && hasChannels();
    }

    @Override
    public void onShow() {
        channelLayout.restoreSelection();
        startHideTimer();
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer extMediaPlayer, boolean buffering) {
        super.onBufferingChanged(extMediaPlayer, buffering);
        if(getPlayController() == null) {
            return;
        }
        IPlayInfo media = getPlayController().getPlayInfo();
        if (media == null) {
            return;
        }
        // The layout's live mode is only ever switched on here, never off.
        if (media instanceof PlayInfoLive) {
            channelLayout.setLiveEnabled(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is caught on key-down before the children see it, so the list cannot swallow it
        // while the overlay is shown. When the overlay is hidden, BACK goes on to the normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isShown()) {
                    getPlayMask().hideChild(getId());
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onHide() {
        // Hiding forwards to the list's onShown handler.
        channelLayout.onShown();
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.RIGHT;
    }

    @Override
    public void setPlayController(IPlayController playController) {
        // channelLayout was set in the constructor, so it exists here and gets the same controller
        // as the base class.
        super.setPlayController(playController);
        channelLayout.setPlayController(playController);
    }

    @Override
    protected void startHideTimer() {
        scheduleTask(this::hideMask, 5000);
    }

    @Override
    public boolean isShowByKey() {
        return true;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.LEFT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The layout sees every key-down first. The value returned is the superclass's, not the
        // layout's.
        channelLayout.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
