/*
 * Centered buffering overlay for the player mask: a rotating icon with text, shown and hidden as
 * playback reports buffering, seeking, playing and progress. Every show or hide goes through
 * setBufferingState, which on most channels delays the change through a single Timer, so a later
 * request replaces a pending one. Position fields record where buffering or a stop began, so that
 * onPlayerEvent hides the mask only once playback has moved past that point. Focus changes swap
 * the background between a plain colour and a splash image.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播播放LoadingView.
 */
public class LoadingView extends PlayMaskChildBase {

    private TextView textView = null;
    private boolean buffering = false;
    private boolean seeking = false;
    private int lastPosition = -1;
    private int seekPosition = -1;
    /**
     * lastPosition, seekPosition and bufferStartPosition use -1 as unset; onBufferingChanged
     * resets all three together.
     */
    private int bufferStartPosition = -1;

    // 缓冲显示次数，超过1次后隐藏loading的延时缩短
    private int bufferingCount = 0;

    private FrameLayout backgroundLayout;

    /**
     * At most one Timer exists; postDelayedRunnable cancels the old one before making a new one.
     */
    private Timer timer;

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }



    private void initView(Context context) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // Same plain colour as the focused state in onFocusChanged; onResume clears it.
        setBackgroundResource(R.color.detail_page_bg_color);

        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.buffer_center, this, true);

        backgroundLayout = (FrameLayout) v.findViewById(R.id.background_small);

        ImageView loading = (ImageView) v.findViewById(R.id.loading);
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_rotation);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        loading.startAnimation(operatingAnim);
        textView = (TextView) v.findViewById(R.id.text);

    }

    protected void postDelayedRunnable(final Runnable r, final long delay) {
        // Cancelling first means only the latest show or hide request runs, e.g. a hide issued 300
        // ms after a show replaces that show.
        cancelTimer();
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the work is posted back to
                        // the view's thread before it touches views.
                        post(r);
                    }
                },
                delay);
    }

    public void setBufferingState(final boolean isBuffering) {
        // On CHANNEL_XSJ the mask changes at once and bufferingCount is not touched.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_XSJ) {
            //xsj 直接显示，不延时
           showLoadingMask(isBuffering, R.string.player_mask_buffer_loading);
        } else {
            // Both show and hide wait 1000 ms, so a brief stall never shows the mask.
            int delay = 1000;
            if (isBuffering) {
                bufferingCount++;
            } else {
                // After more than one show, e.g. a count of 2, the next hide waits only 100 ms;
                // onHide sets the count back to 0.
                if (bufferingCount > 1) {
                    delay = 100;
                }
            }
            // The runnable captures isBuffering, so it applies the state asked for when it was
            // scheduled, not the current one.
            postDelayedRunnable(new Runnable() {
                @Override
                public void run() {
                    showLoadingMask(isBuffering, R.string.player_mask_buffer_loading);
                }
            }, delay);
        }
    }


    public void showLoadingMask(boolean showMask, int id) {
        if (showMask) {
            setText(id);
            // The view's own id is used to identify it among the play mask's children.
            getPlayMask().showChild(getId());
        } else {
            getPlayMask().hideChild(getId());
        }
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onPrepare(IExtMediaPlayer player) {
        super.onPrepare(player);
        // Preparing a new stream hides the mask, after the usual delay.
        setBufferingState(false);
    }

    @Override
    public void onPlayerEvent(int position, int duration, int playerState) {
        super.onPlayerEvent(position, duration, playerState);
        // While seeking, position changes are ignored until onPlaying or onBufferingChanged clears
        // the flag.
        if (!seeking) {
            // Hides only on forward progress from a position that is not where buffering or a stop
            // began, e.g. with bufferStartPosition 5000, 5000 to 5200 is ignored and 5200 to 5400
            // hides the mask.
            if (lastPosition > 0 &&
                    lastPosition < position &&
                    lastPosition != bufferStartPosition &&
                    lastPosition != seekPosition) {  // 播放位置前进，结束loading
                setBufferingState(false);
            }
        }
        lastPosition = position;
    }

    @Override
    public boolean isShowKey(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onStop(IExtMediaPlayer player, int position) {
        super.onStop(player, position);
        // The stop position is saved so the first progress step from it does not hide the mask.
        seekPosition = position;
        seeking = true;
        setBufferingState(true);
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer player, boolean isBuffering) {
        super.onBufferingChanged(player, isBuffering);
        // Clears all tracking so later progress checks start fresh, then asks for the mask to be
        // shown.
        lastPosition = -1;
        seekPosition = -1;
        bufferStartPosition = -1;
        seeking = false;
        buffering = false;
        setBufferingState(true);
    }

    @Override
    public void onPlaying(IExtMediaPlayer player) {
        super.onPlaying(player);
        seeking = false;
        // Hides only when onInfo has not reported buffering still in progress.
        if (!buffering) {
            setBufferingState(false);
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.NONE;
    }

    @Override
    public int getMaskGravity() {
        // 居中显示
        return Gravity.CENTER;
    }

    @Override
    public boolean onInfo(IExtMediaPlayer player, int what, int extra) {
        super.onInfo(player, what, extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Saves the current position so progress away from it is not taken as the end of
                // buffering.
                bufferStartPosition = lastPosition;
                setBufferingState(true);
                buffering = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                setBufferingState(false);
                buffering = false;
                break;
        }
        // Returns false whatever the event type is.
        return false;
    }

    @Override
    public void onFocusChanged(boolean focus) {
        super.onFocusChanged(focus);
        if (focus) {// 获取焦点则显示Loading背景
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            setBackgroundResource(R.color.detail_page_bg_color);
            backgroundLayout.setVisibility(GONE);
        } else {
            // 失去焦点则显示启动图背景
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            //过滤低配置
            if (AppUtils.getHeapSize() > 256) {
                setBackgroundResource(R.drawable.play_splash);
            } else {
                setBackgroundResource(R.color.detail_page_bg_color);
            }
            backgroundLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels the timer so no pending show or hide is posted to a destroyed view.
        cancelTimer();
    }

    @Override
    public void onHide() {
        // Resets the count that shortens the hide delay, so each new showing starts with the full
        // 1000 ms delay.
        bufferingCount = 0;
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    public void setText(int id) {
        textView.setText(id);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onResume(IExtMediaPlayer player) {
        super.onResume(player);
        // Removes the background so only the inflated content remains once playback resumes.
        setBackgroundResource(0);
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
