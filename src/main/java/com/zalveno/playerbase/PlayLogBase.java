/*
 * Logs player events under a tag when registered as an IPlayObserver. Each message names the event
 * PlayEngine actually signals through that hook, for example onStop for a seek target and onPause
 * for completion. Error and info codes are turned into MediaPlayer constant names, and codes not
 * listed are printed as numbers.
 */
package com.zalveno.playerbase;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zalveno.playerbase.utils.Log;

public class PlayLogBase implements IPlayObserver {

	private String tag = "PlayLog";

	public PlayLogBase(String tag) {
		// A null or empty tag keeps the default "PlayLog".
		if (!TextUtils.isEmpty(tag))
			this.tag = tag;
	}

	@Override
	public void onInfoChanged(Object datasource) {
		Log.debug(tag, "onSetDataSource:" + datasource);
	}

	@Override
	public void onBufferingChanged(IExtMediaPlayer mp, boolean retry) {
		Log.debug(tag, "onPreparing, retry:" + retry);
	}

	@Override
	public void onPrepare(IExtMediaPlayer mp) {
		// Reads the size from mp, so it needs the prepared player that PlayEngine.onPrepared
		// passes in.
		Log.debug(tag, "onPrepareComplete, width:" + mp.getVideoWidth() + ", height:" + mp.getVideoHeight());
	}

	@Override
	public void onProgress(IExtMediaPlayer mp, int focusChange) {
		// PlayEngine passes audio focus changes through this hook; values other than the four
		// below are not logged.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.debug(tag, "onAudioFocusChange: AUDIOFOCUS_GAIN");
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.debug(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.debug(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.debug(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			break;
		}
	}

	/**
	 * Per-second progress reports are not logged.
	 */
	@Override
	public void onPlayerEvent(int currentPosition, int duration, int bufferPercentage) {
	}

	@Override
	public void onStop(IExtMediaPlayer mp, int milliseconds) {
		// PlayEngine.seekPlayer calls this hook with the seek target, hence the seeking message.
		Log.debug(tag, "onSeeking, position:" + milliseconds);
	}

	@Override
	public void onPlaying(IExtMediaPlayer mp) {
		// Reached from PlayEngine.onSeekComplete.
		Log.debug(tag, "onSeekComplete");
	}

	@Override
	public void onRelease(IExtMediaPlayer mp) {
		// Reached from PlayEngine.pausePlayer, and only when a playing player was paused.
		Log.debug(tag, "onPausePlaying");
	}

	@Override
	public void onStart(IExtMediaPlayer mp) {
		// Reached from PlayEngine.resumePlayer; onResume below comes from startPlayer instead.
		Log.debug(tag, "onResumePlaying");
	}

	@Override
	public void onResume(IExtMediaPlayer mp) {
		Log.debug(tag, "onStartPlaying");
	}

	@Override
	public void onReset() {
		// PlayEngine.releasePlayer signals the release of its player through onReset.
		Log.debug(tag, "onStopPlaying");
	}

	@Override
	public void onPause(IExtMediaPlayer mp) {
		// PlayEngine.onCompletion signals the end of playback through onPause.
		Log.debug(tag, "onCompletion");
	}

	@Override
	public boolean onError(IExtMediaPlayer mp, int what, int extra) {
		// The raw number stays as the fallback for codes not listed. PlayEngine's own open
		// failures show up as MEDIA_ERROR_UNKNOWN.
		String whatStr = String.valueOf(what);
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			whatStr = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			whatStr = "MEDIA_ERROR_SERVER_DIED";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			whatStr = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			whatStr = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			whatStr = "MEDIA_ERROR_TIMED_OUT";
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			whatStr = "MEDIA_ERROR_UNSUPPORTED";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			whatStr = "MEDIA_ERROR_UNKNOWN";
			break;
		}
		Log.debug(tag, "onError what:" + whatStr + ", extra:" + extra);
		// Returns false whatever the code; this observer only logs.
		return false;
	}

	@Override
	public void onVideoSizeChanged(IExtMediaPlayer mp, int width, int height) {
		Log.debug(tag, "onVideoSizeChanged, width:" + width + ", height:" + height);
	}

	@Override
	public boolean onInfo(IExtMediaPlayer mp, int what, int extra) {
		// Uses the same naming scheme as onError, applied to info codes.
		String whatStr = String.valueOf(what);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			whatStr = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			whatStr = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			whatStr = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			whatStr = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			whatStr = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			whatStr = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			whatStr = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			whatStr = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			whatStr = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			whatStr = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		}
		Log.debug(tag, "onInfo what:" + whatStr + ", extra:" + extra);
		return false;
	}

}
