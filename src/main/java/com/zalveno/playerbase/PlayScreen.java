/*
 * Plays video from a path on its own surface by driving one MediaPlayer, which it gets from a
 * PlayerFactory and hands back to it. Every player and surface callback goes to a
 * PlayerController, which also holds the PlayerListeners added here. Callers set the path and the
 * factory, call prepare, wait for the prepared event, and then use start, pause, resume, seek and
 * stop. All of these share the player field, which is null before prepare and after stop; every
 * control except start checks for that.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayScreen extends SurfaceView implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		SurfaceHolder.Callback
{
	private String path;
	/**
	 * Must be set through setPlayerFactory before prepare runs, because prepare and stop use it
	 * without a null check.
	 */
	private PlayerFactory playerFactory = null;
    /**
     * Set by pause and cleared by start and resume; stop leaves it unchanged, so isPaused can
     * still be true after a stop.
     */
    private boolean paused = false;
	MessageHandler messageHandler;
	int bufferPercent;
	MediaPlayer player;
	PlayerController playerController;

	public PlayScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayScreen(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Runs from every constructor; registering this view as the holder's callback is what makes
	 * the surface methods below fire.
	 */
	private void init(Context ctx) {
		playerController = new PlayerController(this); 
		getHolder().setKeepScreenOn(true);
		getHolder().setSizeFromLayout();
		getHolder().addCallback(this);
		messageHandler = new MessageHandler(this);
	}

	public void addListener(PlayerListener listener) {
		playerController.addListener(listener);
	}

	public void removeListener(PlayerListener listener) {
		playerController.removeListener(listener);
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * dispatchEvent is only passed on to notifyPreparing. With no path, or a data source that
	 * cannot be set, it reports error code 1 and returns without preparing; in the first case the
	 * player passed along may be null.
	 */
	public void prepare(boolean dispatchEvent) {
		if (path == null) {
			playerController.notifyError(player, 1, 0);
			return;
		}
		// The earlier player goes back through the factory before a new one is made, so each
		// prepare works on a fresh player.
		if (player != null) {
			playerFactory.releasePlayer(player);
		}
		player = playerFactory.createPlayer(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(getHolder());
        player.setScreenOnWhilePlaying(true);
        
        // Returns the player to the idle state, the only state in which MediaPlayer accepts
        // setDataSource.
        player.reset();
        try {
			player.setDataSource(path);
			playerController.notifyDataSource(path);
		} catch (Exception e) {
			playerController.notifyError(player, 1, 0);
			return;
		}
        // Prepares in the background; readiness arrives later through onPrepared, and start should
        // only follow that.
        player.prepareAsync();
		playerController.notifyPreparing(player, dispatchEvent);
	}

	public void setPlayerFactory(PlayerFactory playerFactory) {
		this.playerFactory = playerFactory;
	}

	/**
	 * Takes the full sizes the parent offers, ignoring the video's aspect, and pins the surface
	 * buffer to them, replacing the layout sizing set in init; a 1920x1080 spec gives a 1920x1080
	 * surface.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		getHolder().setFixedSize(w, h);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.bufferPercent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playerController.notifyCompletion(mp);
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not follow it with
	 * onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playerController.notifyError(mp, what, extra);
		return true;
	}

	/**
	 * Returning false reports the info as not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		playerController.notifyInfo(mp, what, extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		playerController.notifyPrepared(mp);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		playerController.notifySeekComplete(mp);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		playerController.notifySurfaceChanged();
	}

	/**
	 * A newly created surface has to be given to the existing player again, because the surface it
	 * drew on may have been destroyed.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		playerController.notifySurfaceCreated();
		if (player != null) {
			player.setDisplay(getHolder());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		playerController.notifySurfaceDestroyed();
		messageHandler.removeMessages(65536);
	}

	/**
	 * Unlike the other controls it does not check for a player, so prepare must have run first.
	 */
	public void start() {
		paused = false;
		player.start();
		playerController.notifyStarted(player);
	}

	public void pause() {
		if(player != null && player.isPlaying()){
			paused = true;
			player.pause();
			playerController.notifyPaused(player);
		}
	}

	/**
	 * Starts the player whatever its state, whereas pause acts only while the player is playing.
	 */
	public void resume() {
		if (player != null) {
			paused = false;
			player.start();
			playerController.notifyResumed(player);
		}
	}

	/**
	 * The value goes straight to MediaPlayer.seekTo, which counts in milliseconds.
	 */
	public void seek(int sec) {
		if (player != null) {
			player.seekTo(sec);
			playerController.notifySeek(player, sec);
		}
	}

	/**
	 * Afterwards the player is null, so every control except start does nothing until the next
	 * prepare.
	 */
	public void stop() {
		if (player != null) {
			player.stop();
			playerFactory.releasePlayer(player);
			player = null;
			playerController.notifyStopped();
		}
	}

    public boolean isPaused() {
        return paused;
    }

	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}
}
