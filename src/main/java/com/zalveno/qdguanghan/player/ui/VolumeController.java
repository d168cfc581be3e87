/*
 * Right-edge overlay that shows and changes the music stream volume on a 0 to 20 scale and toggles
 * mute. Volume and mute keys open it, except on channel code coocaa; while it is shown,
 * dispatchKeyEvent steps the level, clamps it, throttles held keys and restarts the auto-hide
 * timer shared with the prompt header. Mute state and the level before muting live in the
 * volume_pref preferences, and startup re-applies the saved mute except on CVTE. A broadcast
 * receiver registered in the constructor resyncs the level from the system while hidden, and
 * destroy must run to unregister it.
 */
package com.zalveno.qdguanghan.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.tvui.utils.Log;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class VolumeController extends PlayMaskChildBase {
	private CustomSeekBar seekBar = null;
	private TextView valueText = null;
	/**
	 * Level on the 0 to 20 scale shown by the seek bar, not the raw stream volume.
	 */
	private int currentLevel = 0;
	private float maxVolume;
	private AudioManager audioManager = null;
	private VolumeReceiver receiver = null;
	/**
	 * keyHeld is set by a volume key down and cleared by its key up; lastKeyTime holds the last
	 * accepted step for the 200 ms throttle.
	 */
	private boolean keyHeld = false;
	private long lastKeyTime = 0;

	public VolumeController(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		receiver = new VolumeReceiver();
		receiver.register(context);
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(layoutParam);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.layout_controller_volume, this, true);
		seekBar = (CustomSeekBar) findViewById(R.id.volume_seekbar);
		// vertical
		seekBar.setOrientation(1);
		// 20 steps; syncVolumeLevel and setVolume scale between this and the stream maximum.
		seekBar.setMax(20);
		valueText = (TextView) findViewById(R.id.volume_value);
		setFocusable(true);
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Must follow the maxVolume assignment, which syncVolumeLevel divides by.
		syncVolumeLevel();
		if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_CVTE) {
			SharedPreferences pref = getContext().getSharedPreferences(
					"volume_pref", Context.MODE_PRIVATE);
			//应用启动时恢复静音
			boolean isMuted = pref.getBoolean("volume_pref_mute", false);
			// At startup a saved unmuted state keeps the synced level, while a saved muted state
			// forces 0 without touching the stored pre-mute level.
			persistMute(isMuted, false);
		}
	}

	private void syncVolumeLevel() {
		int level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: stream maximum 15 and system volume 6 give (6 / 15) * 20 = 8; the cast
		// truncates any fraction.
		currentLevel = (int) (((float) level / maxVolume) * 20);
	}

	private void applyMute(boolean isMuted, boolean refresh) {
		persistMute(isMuted, refresh);
	}

	/**
	 * Muting saves the current level unless already muted, then sets it to 0. Unmuting brings back the saved level only
	 * when needRefreshVolume is true.
	 */
	private void persistMute(boolean isMuted, boolean needRefreshVolume) {
		SharedPreferences pref = getContext().getSharedPreferences(
				"volume_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("volume_pref_mute", isMuted);
		if (isMuted) {
			//静音前记住最后一个level
			if (!pref.getBoolean("volume_pref_mute", false)) {
				// The preference read above still sees the old flag because the editor commits
				// only at the end, so muting twice keeps the first saved level.
				editor.putInt("volume_pref_value", currentLevel);
			}
			currentLevel = 0;
			refreshSeekBar(false);
		} else {
			//取消静音时，恢复最后一个level
			if (needRefreshVolume) {
				// Falls back to the current level when no level was saved.
				currentLevel = pref.getInt("volume_pref_value", currentLevel);
			}
			refreshSeekBar(true);
		}
		// Runs in both branches, pushing 0 when muting and the kept or restored level when
		// unmuting.
		setVolume(currentLevel);
		editor.commit();
	}

	private void setVolume(int level) {
		seekBar.setProgress(level);
		// Example: level 8 with maximum 15 sets (8 / 20) * 15 = 6.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) ((level / 20f) * maxVolume), 0);
		valueText.setText(level + "");
	}

	/**
	 * isIncrease is not read; the bar only gets its 20-step maximum again and is laid out again.
	 */
	public void refreshSeekBar(boolean isIncrease) {
		seekBar.setMax(20);
		seekBar.requestLayout();
	}

	class VolumeReceiver extends BroadcastReceiver {
		private Context context;
		/**
		 * Starts at 0 and is updated only while the overlay is hidden.
		 */
		private int lastVolume;

		public void unregister() {
			context.unregisterReceiver(this);
		}

		public void register(Context context) {
			this.context = context;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
			this.context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (audioManager != null
					&& "android.media.VOLUME_CHANGED_ACTION".equals(intent
							.getAction())) {
				int currMediaVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// While shown, the overlay's own key handling owns currentLevel, so broadcasts
				// resync only when it is hidden; onShow resyncs in any case.
				if (lastVolume != currMediaVolume && !isShown()) {
					lastVolume = currMediaVolume;
					Log.debug("VolumeReceiver", "currMediaVolume = "
							+ currMediaVolume);
					syncVolumeLevel();
				}
			}
		}
	}

	/**
	 * Claims BACK, mute and volume keys for this child; the actual work is done in
	 * dispatchKeyEvent.
	 */
	@Override
	public boolean handleKeyWhenShown(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_MUTE
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return false;
	}

	public void toggleMute() {
		SharedPreferences pref = getContext().getSharedPreferences(
				"volume_pref", Context.MODE_PRIVATE);
		// The stored flag, not currentLevel, decides the direction; unmuting with refresh brings
		// back the saved level.
		boolean isMuted = pref.getBoolean("volume_pref_mute", false);
		applyMute(!isMuted, true);
	}

	@Override
	public boolean isShowKey(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_MUTE
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Returns false for channel code coocaa, so these keys never open the overlay there.
			return !Config.getInstance().getChannelCode().equals("coocaa");
		}
		return false;
	}

	@Override
	public void onShow() {
		requestFocus();
		// Resyncs from the system first so that changes made while hidden are shown.
		syncVolumeLevel();
		setVolume(currentLevel);
		// Arms the hide timer for this child and for the prompt header, which is shown alongside
		// it.
		setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
		getPlayMask().showChildren(PlayMask.getPromptHeaderId());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is handled here; key ups fall through to the superclass, and volume key
		// ups reach onKeyUp to clear keyHeld.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				cancelHideTimer();
				getPlayMask()
						.hideChildren(getId(), PlayMask.getPromptHeaderId());
				return true;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_MUTE:
				toggleMute();
				setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
				int incr = event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? 1
						: -1;
				SharedPreferences pref = getContext().getSharedPreferences(
						"volume_pref", Context.MODE_PRIVATE);
				// A volume key while muted unmutes without restoring the saved level, so
				// currentLevel is 0: the first up press gives 1 and a down press stays at 0. This
				// runs even for throttled repeats.
				boolean isMuted = pref.getBoolean("volume_pref_mute", false);
				if (isMuted) {
					// 调节音量时先取消静音
					applyMute(false, false);
				}
				// 按住音量键时每200ms最多调节一次
				boolean shouldHandle = true;
				// Example: a first press at t=0 steps and records 0; a held repeat at 150 ms is
				// skipped since 200 >= 150; one at 250 ms steps and records 250. A gap of exactly
				// 200 ms is still skipped.
				if (keyHeld) {
					long now = System.currentTimeMillis();
					if (200 >= now - lastKeyTime) {
						shouldHandle = false;
					} else {
						lastKeyTime = now;
					}
				} else {
					lastKeyTime = System.currentTimeMillis();
				}
				if (shouldHandle) {
					if (currentLevel >= 0 && currentLevel <= 20) {
						int newLevel = currentLevel + incr * 1;
						// Clamps to 0 to 20; at 20 an up press yields 21, which is clamped back to
						// 20, so setVolume is not called.
						newLevel = Math.max(0, Math.min(20, newLevel));
						if (currentLevel != newLevel) {
							currentLevel = newLevel;
							setVolume(currentLevel);
						}
					}
				}
				// Set after the first press, so only later downs before the key up are throttled.
				keyHeld = true;
				return true;
			}
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.LEFT;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.RIGHT;
	}

	@Override
	public void destroy() {
		super.destroy();
		if (receiver != null) {
			receiver.unregister();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Ends the hold, so the next press steps at once.
			keyHeld = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onHide() {
		clearFocus();
	}

	@Override
	public boolean isShowByKey() {
		return true;
	}
}
