/*
 * Top overlay shown while a live channel buffers. It shows the channel number and name, a spinning
 * icon, and a download rate taken from device-wide received bytes. BUFFERING_START and any
 * buffering change show it; BUFFERING_END and resume hide it. onShow fills the views and starts a
 * Timer that samples every 2000 ms on its own thread and posts the text to the UI thread. onHide
 * stops that Timer.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

public class PlayLiveLoadingMask extends PlayMaskChildBase {

    private TextView channelNameView;
    private TextView numberView;
    private ImageView loadingIcon;
    private TextView rateView;
    private Timer rateTimer = null;

    public PlayLiveLoadingMask(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mask_live_loading_layout, this);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        numberView = (TextView) findViewById(R.id.tv_number);
        channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        rateView = (TextView) findViewById(R.id.tv_rate);
    }

    /**
     * Written on the Timer thread and read when each posted Runnable is built. They are doubles so
     * the rate division is not integer division.
     */
    double currentRxBytes = 0;
    double lastRxBytes = 0;

    private void startRateMonitor() {
        // Any earlier Timer is cancelled first, so showing the overlay again never leaves two
        // samplers running.
        stopRateMonitor();
        rateView.setText("");
        rateTimer = new Timer();
        rateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                currentRxBytes = TrafficStats.getTotalRxBytes();
                // lastRxBytes starts at 0, so the first sample only records a baseline and shows
                // no rate.
                if (lastRxBytes != 0) {
                    post(new Runnable() {
                        // The rate is computed when the Runnable is built, so it holds this
                        // sample's value. For example, 2,048,000 more bytes than the previous
                        // sample gives 2000, shown as "2000Kb/s".
                        double rateKb = (currentRxBytes - lastRxBytes) / 1024;
                        @Override
                        public void run() {
                            rateView.setText(String.format("%.0f", rateKb) + "Kb/s");
                        }
                    });
                }
                lastRxBytes = currentRxBytes;
            }
        }, 0, 2000);
    }

    private void setData(PlayInfoArrayBase liveChannels) {
        startRateMonitor();
        // liveChannels here is the current item, itself a list, so the number is its index plus
        // one.
        numberView.setText((liveChannels.getCurrentIndex() + 1) + "");
        channelNameView.setText(liveChannels.getTitle2());
    }

    private void stopRateMonitor() {
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
        }
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        return false;
    }

    @Override
    public void onShow() {
        IPlayInfo root = getPlayController().getPlayInfo();
        if (root instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase liveChannels = (PlayInfoArrayBase) root;
            // As with the bottom bar, the current item must itself be a PlayInfoArrayBase. If not,
            // the overlay hides.
            if (liveChannels.getCurrent() instanceof PlayInfoArrayBase) {
                setData((PlayInfoArrayBase) liveChannels.getCurrent());
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_rotation);
                animation.setRepeatCount(Animation.INFINITE);
                loadingIcon.startAnimation(animation);
            } else {
                getPlayMask().hideChild(getId());
            }
        } else {
            // 无关联频道，则隐藏该面板
            getPlayMask().hideChild(getId());
        }
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer extMediaPlayer, boolean buffering) {
        super.onBufferingChanged(extMediaPlayer, buffering);
        // Asks for the overlay to be shown whether buffering started or stopped.
        getPlayMask().showChild(getId());
    }

    @Override
    public void onHide() {
        // Stops the sampling timer so it does not keep running after the overlay is hidden.
        stopRateMonitor();
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.NONE;
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }

    @Override
    public void onResume(IExtMediaPlayer extMediaPlayer) {
        super.onResume(extMediaPlayer);
        getPlayMask().hideChild(getId());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean onInfo(IExtMediaPlayer extMediaPlayer, int what, int extra) {
        // Other info codes change nothing here and still go to the superclass.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                getPlayMask().showChild(getId());
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                getPlayMask().hideChild(getId());
                break;
        }
        return super.onInfo(extMediaPlayer, what, extra);
    }

}
