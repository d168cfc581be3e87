/*
 * Shows a bottom seek bar with the current time and the total duration, and moves the bar in
 * 30-second steps on left/right and media keys. Seeking is debounced. Each press moves the bar
 * locally, sets userSeeking so that player updates stop overwriting it, and replaces any pending
 * message with a new one delayed by 1 s. When no further press comes in time, the handler calls
 * seekTo with the last target and clears userSeeking. Showing the bar also shows the prompt header
 * and ties both to one hide timer. The bar starts invisible for an item that is not seekable.
 */
package com.zalveno.qdguanghan.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Formatter;
import java.util.Locale;

public class SeekbarController extends FooterController {

    private CustomSeekBar progressBar = null;

    private TextView currentTimeView = null;

    private TextView durationView = null;

    /**
     * True from the first seek key until the handler performs the seek. While it is true,
     * onPlayerEvent ignores positions from the player.
     */
    private boolean userSeeking = false;

    /**
     * Last values passed to updateProgress, in milliseconds. A duration of 0 means no usable
     * player event has arrived yet, and seek keys do nothing until one has.
     */
    private int duration = 0;

    private int progress = 0;

    /**
     * Message 1 carries the target position in milliseconds in obj. Each seek key removes the
     * pending message before posting a new one, so only the last target reaches seekTo.
     */
    @SuppressLint("HandlerLeak")
    private Handler seekHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getPlayController() == null) {
                return;
            }
            if (msg.what == 1) {
                int newProgress = (Integer) msg.obj;
                getPlayController().seekTo(newProgress);
                userSeeking = false;
            }
        }
    };

    public SeekbarController(Context context) {
        super(context);
        initialize();
    }

    /**
     * Clamps the position to 0..duration before storing it. Example: -5000 becomes 0, and 130000
     * with a duration of 120000 becomes 120000.
     */
    private void updateProgress(int curPos, int duration) {
        curPos = Math.max(0, curPos);
        curPos = Math.min(duration, curPos);
        this.duration = duration;
        this.progress = curPos;
        progressBar.setMax(duration);
        progressBar.setProgress(curPos);
        updateTimeLabels(curPos, duration);
    }

    private void updateTimeLabels(int curPos, int duration) {
        // This checks the stored duration field, so the labels stay unchanged until a positive
        // duration has been recorded.
        if (this.duration > 0) {
            currentTimeView.setText(formatTime(curPos));
            durationView.setText(formatTime(duration));
        }
    }

    /**
     * Float division followed by an int cast truncates to whole units. Example: 3725000 ms gives
     * 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05". 125000 ms has no hours and shows as
     * "02:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = (int) (timeMs / 1000.f);
        int seconds = (int) (totalSeconds % 60.f);
        int minutes = (int) ((totalSeconds / 60.f) % 60.f);
        int hours = (int) (totalSeconds / 3600.f);
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes,
                    seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void initialize() {
        progressBar = (CustomSeekBar) findViewById(R.id.progress_seekbar);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration_time);
        setFocusable(true);
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_REWIND: //RW
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: //FF
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }

    @Override
    public void onPlayerEvent(int cur, int total, int what) {
        // Negative positions count as 0. Updates are skipped while the total is not positive or
        // while the user is seeking, so the bar does not jump back under the user.
        int curPos = Math.max(0, cur);
        if (total > 0 && !userSeeking) {
            updateProgress(curPos, total);
        }
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // The same keys that seek can open the bar, but BACK is excluded.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_REWIND: //RW
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: //FF
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        requestFocus();
        // One timer covers both this bar and the prompt header shown next to it.
        setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
        getPlayMask().showChild(PlayMask.getPromptHeaderId());
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getViewStubResId() {
        return R.layout.viewstub_controller_seekbar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left, rewind and previous step backwards. Right, fast-forward and next step forwards.
        final int step = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ? -1 : 1);
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND: //RW
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: //FF
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (duration == 0) return true;
                setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
                userSeeking = true;
                seekHandler.removeMessages(1);
                // Reading the bar's own progress lets quick presses add up. Example: at 60000, two
                // quick DPAD_RIGHT presses give 90000 and then 120000, and only the message
                // carrying 120000 remains.
                updateProgress(progressBar.getProgress() + 30 * 1000 * step, progressBar.getMax());
                seekHandler.sendMessageDelayed(seekHandler.obtainMessage(1, progress), 1000);
                return true;
            case KeyEvent.KEYCODE_BACK:
                cancelHideTimer();
                // BACK stops the timer and hides the bar together with the prompt header.
                getPlayMask().hideChildren(getId(), PlayMask.getPromptHeaderId());
                return true;
        }
        return false;
    }

    @Override
    public void onHide() {
        this.clearFocus();
    }

    @Override
    public boolean isShowByKey() {
        // With no current item the bar may still open. Otherwise it opens only when the item is
        // seekable.
        IPlayInfo iPlayInfo = getPlayController().getCurrentPlayInfo();
        return iPlayInfo == null || iPlayInfo.isSeekable();
    }

    @Override
    public void setPlayController(IPlayController controller) {
        super.setPlayController(controller);
        IPlayInfo iPlayInfo = getPlayController().getCurrentPlayInfo();
        // Hidden up front when the current item is not available, matching isShowByKey.
        if (iPlayInfo != null && !iPlayInfo.isSeekable()) {
            setVisibility(INVISIBLE);
        }
    }
}
