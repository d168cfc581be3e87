/*
 * Draws the live-TV bottom bar and moves through the channel list when up or down is pressed.
 * handleKey passes each up or down press to switchChannel, which steps playInfoArray, redraws the
 * four text views through updateInfo, and after a 500 ms pause posts doPlay. doPlay prepares the
 * current item, and its callback asks the controller to prepareAndPlay. playInfoArray is the
 * shared state: onShow sets it from the controller, or updateInfo loads it on first use. The 4000
 * ms hide timer is scheduled on show and on every channel key.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveBottomMask extends PlayMaskChildBase {
    private TextView channelNameView;
    private TextView currentChannelView;
    private TextView nextChannelView;
    private TextView numberView;

    /**
     * Kept as one field so removeCallbacks in switchChannel can cancel the run already posted; a
     * new method reference each time would not match it.
     */
    private final Runnable playRunnable = this::doPlay;
    private PlayInfoArrayBase playInfoArray;

    public PlayLiveBottomMask(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_mask_live_bottom_layout, this);
        channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        currentChannelView = (TextView) findViewById(R.id.tv_current_channel);
        nextChannelView = (TextView) findViewById(R.id.tv_next_channel);
        numberView = (TextView) findViewById(R.id.tv_number);
    }

    /**
     * This is the callback given to prepare. succeed, type and error are never read, so
     * prepareAndPlay(false) runs whether preparation worked or not.
     */
    private void onPlayResult(IPlayInfo playInfo, boolean succeed, ErrorType type, String error) {
        getPlayController().prepareAndPlay(false);
    }

    private void doPlay() {
        Log.d("PlayLiveBottomMask", "do play...");
        // playInfoArray is not null here, because playRunnable is only posted from inside
        // switchChannel's null check.
        IPlayInfo channel = playInfoArray.getCurrent();
        if (channel != null) {
            Log.d("PlayLiveBottomMask", "do play..." + channel.getName());
            channel.prepare(this::onPlayResult, false);
        }
    }

    private void hideMask() {
        if (getVisibility() == VISIBLE && getPlayMask() != null) {
            getPlayMask().hideChild(getId());
        }
    }

    private void switchChannel(int keyCode) {
        Log.i("PlayLiveBottomMask", "switchChannel..." + keyCode);
        // The pending play is cancelled before each step. For example, three DOWN presses 200 ms
        // apart move three channels, but only the last post survives, so one play starts 500 ms
        // after the third press.
        removeCallbacks(playRunnable);
        // A key that is neither up nor down still redraws and re-posts the play, but handleKey
        // only sends up and down.
        if (playInfoArray != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                playInfoArray.playPrevious();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                playInfoArray.playNext();
            }
            updateInfo();
            // play after a short delay so quick successive switches don't start every channel
            postDelayed(playRunnable, 500);
        }
    }

    private void updateInfo() {
        try {
            if (playInfoArray == null) {
                // Filled lazily here when onShow has not set it; a failed cast or a null
                // controller lands in the catch and hides the panel.
                playInfoArray = (PlayInfoArrayBase) getPlayController().getPlayInfo();
            }

            IPlayInfo liveChannel = playInfoArray.getCurrent();
            // The number comes from the current item's own index, not the list's. Index 0, or a
            // null current item, shows "1".
            int index = liveChannel != null ? liveChannel.getCurrentIndex() : 0;
            String liveChannelString = playInfoArray.getTitle2();
            numberView.setText((index + 1) + "");
            channelNameView.setText(liveChannelString);
            currentChannelView.setText(getContext().getString(R.string.live_channel_current, liveChannelString));
            // A null next item shows the empty-next string instead of formatting a title.
            if (playInfoArray.getNextPlayInfo() != null) {
                nextChannelView.setText(getContext().getString(R.string.live_channel_next, playInfoArray.getNextPlayInfo().getTitle2()));
            } else {
                nextChannelView.setText(R.string.live_channel_next_empty);
            }
        } catch (Exception e) {
            getPlayMask().hideChild(getId());
        }
    }



    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Only up and down are consumed. Every other key returns false so other handlers can take
        // it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            startHideTimer();
            Log.i("PlayLiveBottomMask", "onActivateKey...onConsumeKey");
            switchChannel(event.getKeyCode());
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        return false;
    }

    /**
     * Not pass-through, so the mask hands up and down to the bar while it is hidden too, and shows
     * it when it switched the channel.
     */
    @Override
    public boolean isKeyPassThrough() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        Log.i("PlayLiveBottomMask", "onActivateKey..." + event.getKeyCode());
        return false;
    }

    @Override
    public void onShow() {
        startHideTimer();

        // The panel is kept only when the controller's info is a list and its current item is a
        // list too. In any other case it hides itself straight away.
        IPlayInfo channel = getPlayController().getPlayInfo();
        if (channel instanceof PlayInfoArrayBase) {
            playInfoArray = (PlayInfoArrayBase) channel;
            IPlayInfo nextChannel = playInfoArray.getCurrent();
            if (nextChannel instanceof PlayInfoArrayBase) {
                updateInfo();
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
        // A buffering change refreshes the text while the bar is on screen. Otherwise it asks the
        // parent mask to show this child, which then runs onShow.
        if (isShown()) {
            updateInfo();
        } else {
            getPlayMask().showChild(getId());
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public void startHideTimer() {
        scheduleTask(this::hideMask, 4000);
    }

    @Override
    public boolean isShowByKey() {
        return true;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
