/*
 * A FrameLayout that logs every key event and its own focus changes and keeps a PlayViewV2
 * reference. To the focus-drawing framework it reports itself as the focus position view, with a
 * scale ratio of 1 on both axes, no corner radius and no round focus resource.
 */
package com.zalveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.tvui.widget.IFocusPosScale;

public class PlayFrame extends FrameLayout implements View.OnFocusChangeListener, IFocusPosScale {


    private PlayViewV2 playView;

    public PlayFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The frame listens to its own focus changes only to log them.
        setOnFocusChangeListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.info("TAG:PlayFrame", "QMSG:dispatchKeyEvent: Called============================" + event);
        // Volume keys and all other keys alike end in FrameLayout's normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return super.dispatchKeyEvent(event);
            default:
                event.getKeyCode();
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.debug("TAG:PlayFrame", "QMSG:onFocusChange: playFrame" + hasFocus);
    }

    public void setPlayView(PlayViewV2 playView) {
        this.playView = playView;
    }

    @Override
    public float getScaleRatioX() {
        // A ratio of 1 means the focus area is not enlarged around this frame.
        return 1f;
    }

    @Override
    public float getScaleRatioY() {
        return 1f;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    @Override
    public View getFocusPosView() {
        // The frame itself, not a child, marks where focus is drawn.
        return this;
    }

    @Override
    public int getRoundFocusRes() {
        return 0;
    }
}
