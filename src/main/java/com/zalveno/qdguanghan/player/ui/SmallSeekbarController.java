/*
 * Shows a compact seek bar with current and total time over the player and lets left/right and
 * media keys move the position in 30-second steps. Progress events from the player update the bar
 * and labels, except while a user seek is pending. Each step key moves the bar at once and
 * replaces a single delayed message, so the real seek runs one second after the last press and
 * then clears the seeking flag. Showing it also shows the prompt header, and both share one hide
 * timer.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Formatter;
import java.util.Locale;

public class SmallSeekbarController extends FooterController {

	private CustomSeekBar seekBar = null;
	private TextView currentTimeView = null;
	private TextView durationView = null;
	/**
	 * True from the first step key until the delayed message applies the seek; it stops
	 * onPlayerEvent from overwriting the position the user is choosing.
	 */
	private boolean seeking = false;

	/**
	 * Last duration and position pushed to the bar, in ms; a duration of 0 means none has arrived
	 * yet and turns step keys into no-ops.
	 */
	private int duration = 0;
	private int progress = 0;

	/**
	 * Message 1 carries the target position in ms as its obj; it is dropped when there is no
	 * controller.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getPlayController() == null) {
				return;
			}
			if (msg.what == 1) {
				// Apply the pending seek position to the player
				int position = (int) msg.obj;
				getPlayController().seekTo(position);
				seeking = false;
			}
		}
	};

	public SmallSeekbarController(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Clamps progress to 0..maxDuration: stepping back 30000 from 20000 gives 0, and stepping
	 * forward from 590000 with a max of 600000 gives 600000.
	 */
	private void setProgressAndMax(int progress, int maxDuration) {
		int fixProgress = Math.min(maxDuration, Math.max(0, progress));
		this.duration = maxDuration;
		this.progress = fixProgress;

		seekBar.setMax(maxDuration);
		seekBar.setProgress(fixProgress);

		updateTimeText(fixProgress, maxDuration);
	}

	private void updateTimeText(int progress, int maxDuration) {
		// Checks the stored duration field, which setProgressAndMax has just set, so the labels
		// stay unchanged while it is zero.
		if (duration > 0) {
			currentTimeView.setText(formatTime(progress));
			durationView.setText(formatTime(maxDuration));
		}
	}

	/**
	 * Truncates ms to whole seconds and uses h:mm:ss from one hour up, mm:ss below: 3725000 gives
	 * 1:02:05 and 65000 gives 01:05.
	 */
	private String formatTime(int time){
	       float exactSeconds = time/1000.0f;
	       int totalSeconds = (int)exactSeconds;
	       int seconds = (int) (totalSeconds % 60.0f);
	       int minutes = (int) ((totalSeconds / 60.0f) % 60.0f);
	       int hours = (int) (totalSeconds / 3600.0f);
	       StringBuilder stringBuilder = new StringBuilder();
	       Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
	       stringBuilder.setLength(0);
	       return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	   }

	private void initView(Context context) {
		seekBar = (CustomSeekBar) findViewById(R.id.progress_seekbar);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		durationView = (TextView) findViewById(R.id.duration_time);
		this.setFocusable(true);
	}

	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		// Reports true for back, left/right and the four media keys, false for anything else.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
			break;
		}
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onPlayerEvent(int playPosition, int playDuration,
			int bufferProgress) {
		// Negative positions are clamped to 0, and events without a positive duration are ignored.
		int progress = Math.max(0, playPosition);
		int maxDuration = playDuration;
		if (maxDuration > 0 && !seeking) {
			setProgressAndMax(progress, maxDuration);
		}

	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		// Same keys as handleKeyWhenShown minus back, so back alone never opens the bar.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
			break;
		}
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.i("SmallSeekbarController", "QMSG:dispatchKeyEvent: " + event);
		return super.dispatchKeyEvent(event);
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
	public boolean isShowByKey() {
		return true;
	}

	@Override
	public void onHide() {
		clearFocus();
	}

	@Override
	public void onShow() {
		super.onShow();
		// Takes focus and puts this bar and the prompt header under one hide timer, then shows the
		// header.
		this.requestFocus();
		setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
		getPlayMask().showChild(PlayMask.getPromptHeaderId());
	}

	@Override
	public void onHideTimeout() {
		((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("SmallSeekbarController", "QMSG:onKeyDown: ");
		// Stays +1 for next and fast-forward; left, previous and rewind set it to -1.
		int direction = 1;
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			direction = -1;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			direction = 1;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
			direction = -1;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelHideTimer();
			// Back hides this bar and the prompt header together and returns focus to the mask's
			// root view.
			getPlayMask().hideChildren(getId(), PlayMask.getPromptHeaderId());
			((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:{
			// Before any duration has arrived, step keys are reported handled but do nothing.
			if (duration == 0)
				return true;
			setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
			seeking = true;
			// Dropping the pending message debounces presses: three right presses from 100000 move
			// the bar to 190000, and a single seek to 190000 runs one second after the last press.
			handler.removeMessages(1);

			// Steps from the bar's own progress rather than the player position, so repeated
			// presses build on each other while seeking.
			int pos = seekBar.getProgress() + direction * 30 * 1000;
			int max = seekBar.getMax();
			setProgressAndMax(pos, max);

			// Sends the clamped progress field, not pos, so the seek never leaves 0..max.
			handler.sendMessageDelayed(
					handler.obtainMessage(1, progress),
					1000);
			return true;
		}
		default:
			return false;
		}
	}
}
