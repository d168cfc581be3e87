/*
 * Drives one IPlayInfo through a PlayEngine and reacts to the engine's callbacks as one of its
 * observers. setPlayInfo asks the info to prepare. On success, prepareAndPlay gives the engine the
 * info as player factory plus the current data source and opens the player. onPrepare,
 * startPlayback and onPlaying then start it, seeking first when a start position is set. Position
 * and duration come from the engine's periodic onPlayerEvent and feed the relative seeks and error
 * retries. Subclasses decide through hasNext and handleError whether completion or a failure ends
 * in release.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.AudioManager;
import android.view.Surface;
import android.view.SurfaceHolder;

public abstract class PlayController implements IPlayController, IPlayObserver {

	private PlayEngine engine;
	private IPlayInfo playInfo;
	private PrepareComplateOverrider prepareOverrider;

	private int currentPosition = 0;
	private int duration = 0;
	private int resumePosition = 0;
	private int videoHeight = 0;
	private int videoWidth = 0;

	public PlayController(Context context) {
		engine = new PlayEngine(context);
	}

	public abstract boolean hasNext();

	public abstract boolean handleError(ErrorType errorType, int code, String desc);

	public abstract boolean hasPendingRetry();

	/**
	 * Errors with what == 1, which is MediaPlayer.MEDIA_ERROR_UNKNOWN, are never retried here;
	 * PlayEngine reports that code for its own open failures, such as a missing surface or denied
	 * audio focus. Returning true means a retry was started.
	 */
	@Override
	public boolean onError(IExtMediaPlayer mp, int what, int extra) {
		// on a recoverable error, restart from the last known position
		if (what != 1) {
			if (null != playInfo && playInfo.hasRetriesLeft()) {
				// The retry resumes where progress last stood: at 42000 ms, prepareAndPlay loads
				// 42000 into resumePosition, and startPlayback seeks there after prepare.
				playInfo.setStartPosition(currentPosition);
				prepareAndPlay(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(IExtMediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onInfoChanged(Object dataSource) {
	}

	@Override
	public void onBufferingChanged(IExtMediaPlayer player, boolean retry) {
	}

	@Override
	public void onPrepare(final IExtMediaPlayer player) {
		if(null != prepareOverrider){
			// The overrider receives the start step as a Runnable and decides when to run it;
			// until then the prepared player stays idle.
			prepareOverrider.overridePrepareComplete(new Runnable() {
				public void run() {
					startPlayback(player);
				}
			});
		}else{
			startPlayback(player);
		}
	}

	protected void startPlayback(final IExtMediaPlayer player) {
		if(null == player)
			return;
		// With a resume position, playback is started later in onPlaying, after the seek
		// finishes.
		if (resumePosition > 0) {
			engine.seekPlayer(resumePosition);
		} else {
			engine.startPlayer();
		}
	}

	@Override
	public void onProgress(IExtMediaPlayer player, int focusChange) {
		// The second argument is the audio focus change forwarded by
		// PlayEngine.onAudioFocusChange, not a progress value.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			if (isPaused())
				start();
			if(null == player)
				break;
			player.setVolume(1.0f, 1.0f);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			pause();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (!isPlaying())
				break;
			player.setVolume(0.1f, 0.1f);
			break;
		}
	}

	@Override
	public void onPlayerEvent(final int position, final int duration, final int bufferPercentage) {
		// Only whole-second changes are recorded: from 4500, a report of 4999 is ignored and 5001
		// is stored. duration is kept only when it exceeds the position, so a zero duration leaves
		// the last known value.
		if (currentPosition / 1000 != position / 1000) {
			currentPosition = position;
			if(duration > position)
				this.duration = duration;
			if (null != playInfo) {
				playInfo.setVideoSize(duration, position);
			}
		}
	}

	@Override
	public void onPlaying(IExtMediaPlayer player) {
		// Only the seek issued by startPlayback starts playback here; clearing resumePosition lets
		// later user seeks, which also end in this hook, leave the play state alone.
		if (resumePosition > 0) {
			resumePosition = 0;
			engine.startPlayer();
		}
	}

	@Override
	public void onRelease(IExtMediaPlayer player) {
	}

	@Override
	public void onStart(IExtMediaPlayer player) {
	}

	@Override
	public void onStop(IExtMediaPlayer player, int position) {
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onVideoSizeChanged(IExtMediaPlayer player, int width, int height) {
	}

	@Override
	public void addPlayObserver(IPlayObserver observer) {
		if (engine != null) {
			engine.addPlayObserver(observer);
		}
	}

	@Override
	public int getRatio() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public boolean isPaused() {
		return engine.isPaused();
	}

	@Override
	public boolean isPlaying() {
		return engine.isPlayerPlaying();
	}

	@Override
	public void pause() {
		engine.pausePlayer();
	}

	@Override
	public void removePlayObserver(IPlayObserver observer) {
		if (engine != null) {
			engine.removePlayObserver(observer);
		}
	}

	public void resetEngine() {
		engine.releasePlayer();
	}

	public Surface getSurface() {
		return engine.getSurface();
	}

	public void seekBackward(int milliseconds) {
		// Targets at or below 0 are dropped rather than clamped: from 3000 ms, stepping back 5000
		// gives -2000 and nothing happens.
		int position = currentPosition - milliseconds;
		if (position > 0)
			seekTo(position);
	}

	public void seekForward(int milliseconds) {
		int position = currentPosition + milliseconds;
		// Targets past the end are dropped: 58000 + 5000 = 63000 is not below a 60000 duration.
		// Before duration is first recorded it is 0, so forward seeks are ignored.
		if (position < duration)
			seekTo(position);
	}

	@Override
	public void seekTo(int millis) {
		engine.seekPlayer(millis);
	}

	@Override
	public void setRatio(int ratio) {
		if (engine != null)
			engine.setAspectRatio(ratio);
	}

	@Override
	public void setSurface(Surface surface) {
		engine.setSurface(surface);
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		engine.setSurfaceHolder(holder);
	}

	@Override
	public void start() {
		engine.resumePlayer();
	}

	@Override
	public void stop() {
		engine.stopPlayer();
	}

	@Override
	public IPlayInfo getCurrentPlayInfo() {
		if (null == playInfo) {
			return null;
		} else {
			if (playInfo instanceof IPlayInfoArray) {
				return  ((IPlayInfoArray) playInfo).getCurrent();
			} else {
				return playInfo;
			}
		}
	}

	@Override
	public void release() {
		engine.releasePlayer();
		engine.removePlayObserver(this);
		if(null != playInfo){
			playInfo.sendNotify();
			playInfo.destroy();
			playInfo = null;
		}
	}

	@Override
	public void prepareAndPlay(final boolean retry) {
		if (null != playInfo) {
			// The whole info, not just its current entry, serves as the engine's player factory;
			// the data source comes from the current entry when the info is a list.
			engine.setPlayerFactory(playInfo);
			IPlayInfo info = playInfo;
			if(playInfo instanceof IPlayInfoArray){
				info = ((IPlayInfoArray) playInfo).getCurrent();
			}
			if(null != info)
				engine.setDataSource(info.getDataSource());
			resumePosition = playInfo.getStartPosition();
			engine.addPlayObserver(this);
			currentPosition = playInfo.getStartPosition();
			engine.openPlayer(retry);
		}
	}

	@Override
	public void setPlayInfo(IPlayInfo playInfo, final boolean retry) {
		if(null == playInfo){
			if(!handleError(ErrorType.PLAYINFO_ERROR,0,"")){
				release();
			}
			return;
		}
		// The old player is detached and released first. The old info is destroyed only if it is a
		// different object, so passing the same info again re-prepares it instead of destroying
		// it.
		if(null != this.playInfo){
			engine.removePlayObserver(this);
			engine.releasePlayer();
			if(this.playInfo != playInfo)
				this.playInfo.destroy();
		}	
		this.playInfo = playInfo;
		this.playInfo.prepare(new IPlayInfo.IPlayInfoCallback() {

			@Override
			public void onResult(IPlayInfo info, boolean success, ErrorType error, String desc) {
				if (success) {
					prepareAndPlay(retry);
				} else {
					if (!handleError(error, 0, desc)) {
						release();
					}
				}
			}
		}, true);
	}

	@Override
	public void setPrepareCompleteOverrider(PrepareComplateOverrider overrider) {
		prepareOverrider = overrider;
	}

	@Override
	public void onPause(IExtMediaPlayer player) {
		// The engine signals playback completion through this hook: the player is always released,
		// and the info too unless hasNext reports more to play.
		resetEngine();
		if (!hasNext())
			release();
	}

	@Override
	public void setKeepEngine(boolean keepEngine) {
		engine.setKeepAlive(keepEngine);
	}

	@Override
	public void onResume(IExtMediaPlayer player) {
		// Called when the engine starts a player. Sizes of 0 or less are ignored so a known size
		// survives, and an IllegalStateException from the player is only printed.
		if (player == null)
			return;
		try {
			if (player.getVideoHeight() > 0)
				videoHeight = player.getVideoHeight();
			if (player.getVideoWidth() > 0)
				videoWidth = player.getVideoWidth();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public IPlayInfo getPlayInfo() {
		return playInfo;
	}
}
