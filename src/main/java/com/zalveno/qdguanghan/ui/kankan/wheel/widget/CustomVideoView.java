/*
 * Video view that fills the space its parent gives it instead of sizing itself to the video. Key
 * handling and the prepared listener pass straight through to VideoView.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    /**
     * Constructor.
     *
     * @param context the Android application context
     */

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize with a minimum of 0 returns the spec's size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED. An exact 1920x1080 spec therefore measures 1920x1080 whatever the
        // video's own dimensions.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }
}
