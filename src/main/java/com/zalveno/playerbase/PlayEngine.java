/*
 * Owns one IExtMediaPlayer at a time, built by the IPlayerFactory, and moves it through open,
 * prepare, start, pause, seek, stop and release while tracking a State and holding audio focus.
 * Callers set the factory, the data source and a surface or holder before openPlayer; preparation
 * ends asynchronously in onPrepared. Player callbacks and focus changes are passed to the
 * PlayObservers set under IPlayObserver hook names that differ from the events: seek completion
 * arrives as onPlaying, completion as onPause. Once a progress message is queued, PlayHandler
 * reposts it every second while the engine and its player exist.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalveno.playerbase.utils.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class PlayEngine implements IExtMediaPlayer.OnInfoListener, IExtMediaPlayer.OnPreparedListener, IExtMediaPlayer.OnSeekCompleteListener, IExtMediaPlayer.OnCompletionListener,
		IExtMediaPlayer.OnErrorListener, IExtMediaPlayer.OnBufferingUpdateListener, IExtMediaPlayer.OnVideoSizeChangedListener, AudioManager.OnAudioFocusChangeListener {

	static class PlayHandler  extends Handler {
		private WeakReference<PlayEngine> engineRef;
		public PlayHandler(PlayEngine engine) {
			engineRef = new WeakReference<PlayEngine>(engine);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference lets a queued message outlive the engine. Once the engine is
			// collected or its player released, the message is not reposted and the progress loop
			// ends.
			PlayEngine engine = engineRef.get();
			if(null == engine)
				return;
			IExtMediaPlayer player = engine.player;
			if(null == player)
				return;
			switch (msg.what) {
			case PLAYER_PROGRESS_UPDATE:
				try {
					int bufferPercent = engine.bufferPercentage;
					engine.observers.onPlayerEvent(player.getCurrentPosition(), player.getDuration(), bufferPercent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				sendMessageDelayed(obtainMessage(PLAYER_PROGRESS_UPDATE), PLAY_PROGRESS_UPDATE_PERIOD);
				break;
			default:
				break;
			}
		}
	}

	public enum State {
		UNKNOWN, IDLE, END, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED
	}

	private static final int PLAYER_PROGRESS_UPDATE = 0x00010000;
	private static final int PLAY_PROGRESS_UPDATE_PERIOD = 1000;
	private IPlayerFactory playerFactory = null;
	private Object dataSource;
	private IExtMediaPlayer player;
	private Surface surface;
	private SurfaceHolder surfaceHolder;
	private PlayObservers observers;
	private int bufferPercentage;

	private AudioManager audioManager;
	private PlayHandler handler;
	private boolean hasAudioFocus = false;
	/**
	 * True between onPrepared and release; player.release() is only called on a prepared player.
	 */
	private boolean prepared = false;
	private boolean keepAlive = false;
	/**
	 * Set when the surface is cleared; resumePlayer reattaches before playing, and attachSurface
	 * clears the flag only once something was attached.
	 */
	private boolean surfaceDirty = false;
	// An open that found no surface is made again once one is set: a window's view gets its
	// surface only at its first draw, which may come after the play info.
	private boolean awaitingSurface = false;
	private PlayEngine.State state = State.UNKNOWN;

	public PlayEngine(Context context) {
		init(context);
	}

	private void attachSurface() {
		// A holder takes precedence over a bare surface. With neither, surfaceDirty keeps its
		// value, so a later resume tries again.
		if(null != surfaceHolder){
			player.setDisplay(surfaceHolder);
		}else if (null != surface) {
			player.setSurface(surface);
		}else//surface both invalid
			return;
		surfaceDirty = false;
	}
	
	private boolean abandonAudioFocus() {
		// Focus counts as released only when the abandon is granted; the return value tells
		// whether focus is now gone.
		if (hasAudioFocus)
			hasAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.abandonAudioFocus(this);
		return !hasAudioFocus;
	}

	private void init(Context context) {
		handler = new PlayHandler(this);
		observers = new PlayObservers(handler);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private boolean requestAudioFocus() {
		// The request is made only while focus is not held. Any loss in onAudioFocusChange clears
		// the flag, so the next open asks again.
		if (!hasAudioFocus)
			hasAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return hasAudioFocus;
	}

	public void setPlayerFactory(IPlayerFactory factory) {
		playerFactory = factory;
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
		// Clearing the surface also clears the holder and marks the surface dirty. A new surface
		// that arrives while an open is waiting reopens with retry set.
		if(null == surface){
			surfaceHolder = null;
			surfaceDirty = true;
		}else if(awaitingSurface){
			openPlayer(true);
		}
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		if(null != surfaceHolder){
			surface = surfaceHolder.getSurface();	
			if(awaitingSurface)
				openPlayer(true);
		}else{
			surface = null;
			surfaceDirty = true;
		}
	}

	public void startPlayer() {
		if(null != player){
			player.start();
			state = State.STARTED;
			observers.onResume(player);
		}
	}

	public void releasePlayer() {
		// awaitingSurface is cleared before the early return, so every release cancels a pending
		// reopen. With no player, or in END, the rest is skipped, which makes a repeated release a
		// no-op.
		awaitingSurface = false;
		if(player == null || state == State.END)
			return;
		if(prepared){
			player.release();
			prepared = false;
		}
		state = State.IDLE;
		playerFactory.releasePlayer(player);
		state = State.END;
		player = null;
		observers.onReset();
		abandonAudioFocus();
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	@Override
	public void onSeekComplete(IExtMediaPlayer mp) {
		observers.onPlaying(mp);
	}

	@Override
	public void onPrepared(IExtMediaPlayer mp) {
		prepared = true;
		state = State.PREPARED;
		observers.onPrepare(mp);
	}

	@Override
	public void onBufferingUpdate(IExtMediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public void onCompletion(IExtMediaPlayer mp) {
		state = State.PLAYBACKCOMPLETED;
		observers.onPause(mp);
	}

	@Override
	public boolean onError(IExtMediaPlayer mp, int what, int extra) {
		state = State.ERROR;
		observers.onError(mp, what, extra);
		return true;
	}

	@Override
	public void onVideoSizeChanged(IExtMediaPlayer mp, int width, int height) {
		observers.onVideoSizeChanged(mp, width, height);
	}

	@Override
	public boolean onInfo(IExtMediaPlayer mp, int what, int extra) {
		observers.onInfo(mp, what, extra);
		return false;
	}

	public void addPlayObserver(IPlayObserver observer) {
		Log.debug("PlayEngine", "addPlayObserver: " + observer);
		observers.addObserver(observer);
	}

	public void removePlayObserver(IPlayObserver observer) {
		Log.debug("PlayEngine", "delPlayObserver: " + observer);
		observers.removeObserver(observer);
	}

	public Surface getSurface() {
		if (null == surface) {
			if (null != surfaceHolder) {
				surface = surfaceHolder.getSurface();
			}
		}
		return surface;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any of the three losses drops the focus flag, and a gain restores it. The change is then
		// forwarded as onProgress, with the player possibly null.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS)
			hasAudioFocus = false;
		else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			hasAudioFocus = true;
		observers.onProgress(player, focusChange);
	}

	public boolean isPaused() {
		// Only PAUSED counts, so after a stop, completion or error, resumePlayer does nothing.
		return State.PAUSED == state;
	}

	public boolean isPlayerPlaying() {
		return null != player && player.isPlaying();
	}

	public void pausePlayer() {
		if (player != null && player.isPlaying()) {
			player.pause();
			state = State.PAUSED;
			observers.onRelease(player);
		}
	}

	public void openPlayer(final boolean retry) {
		// The open waits for a surface only when a data source exists. With a source but no
		// surface, the error below is still reported, and a later setSurface or setSurfaceHolder
		// reopens. MEDIA_ERROR_UNKNOWN is the code used, which PlayController.onError does not
		// retry.
		awaitingSurface = surface == null && surfaceHolder == null && dataSource != null;
		if (surface == null && surfaceHolder == null || dataSource == null) {
			observers.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			state = State.ERROR;
			return;
		}

		// With keepAlive, the existing player is only stopped and then reused; otherwise it is
		// released and a fresh one is created.
		if (null != player) {
			if (keepAlive) {
				if (isPlayerPlaying())
					player.stop();
			} else {
				if (isPlayerPlaying())
					player.stop();
				releasePlayer();
				player = playerFactory.createPlayer(this);
			}
		} else {
			player = playerFactory.createPlayer(this);
		}
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		attachSurface();
		player.reset();
		state = State.IDLE;
		// Focus is requested before the data source is set; if it is denied, the state becomes
		// ERROR and nothing is loaded.
		if (!requestAudioFocus()) {
			state = State.ERROR;
			observers.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		try {
			player.setDataSource(dataSource);
			state = State.INITIALIZED;
			observers.onInfoChanged(dataSource);
		} catch (Exception ex) {
			state = State.ERROR;
			observers.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		
		try {
			// The call is made only if the player class has a public setPlayMode(int). For any
			// other player the lookup throws, the exception is only printed, and the open
			// continues.
			Method setPlayMode = player.getClass().getMethod("setPlayMode", Integer.TYPE);
			setPlayMode.invoke(player, 1111);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		
		try {
			player.prepareAsync();
			state = State.PREPARING;
			observers.onBufferingChanged(player, retry);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void stopPlayer() {
		// A playing player is stopped; the state is marked stopped either way.
		if (player != null && state != State.STOPPED && state != State.END) {
			if (player.isPlaying())
				player.stop();
			state = State.STOPPED;
		}
	}

	public void resumePlayer() {
		if (player != null && isPaused()) {
			if(surfaceDirty)
				attachSurface();
			player.play();
			state = State.STARTED;
			observers.onStart(player);
		}
	}

	public void seekPlayer(int millis) {
		if(null != player){
			// The target is reported at once through onStop; completion arrives later through
			// onSeekComplete as onPlaying.
			player.seekTo(millis);
			observers.onStop(player, millis);
		}
	}

	public void setDataSource(Object source) {
		dataSource = source;
	}

	public void setAspectRatio(int ratio) {
		if (null != player) {
			player.setAspectRatio(ratio);
		}
	}
}
