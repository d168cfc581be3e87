/*
 * Adapts the platform MediaPlayer to IExtMediaPlayer. The constructor registers the wrapper as all
 * seven platform listeners. Each platform callback is then passed to the matching IExtMediaPlayer
 * listener, with this wrapper as the player argument, so clients never handle the platform object.
 * Control calls such as start, pause, seekTo and prepareAsync go straight through when the player
 * exists. Without a player, the getters fall back to 0 or false, and a callback whose listener was
 * never set does nothing.
 */
package com.zalveno.playerbase;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class ExtMediaPlayer implements IExtMediaPlayer, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * The one platform player, made together with the wrapper; every call and every callback goes
     * through it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Client listeners, one per event kind. Each stays null until its setter runs, and a later
     * setter replaces it, so only the newest listener receives the events that follow.
     */
    private OnInfoListener onInfoListener;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public ExtMediaPlayer() {

        // Registering in the constructor means the events of the very first prepare already reach
        // this wrapper. The client listeners are read only when an event arrives, so they can be
        // set at any time before it.
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void play() {
        // play and start do the same thing here.
        start();
    }

    @Override
    public int getVideoWidth() {
        // Before the video size is known, the platform player reports 0, so callers see 0 either
        // way.
        return mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public void setSurface(Surface surface) {

        if(mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {

    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void release() {

        if(mediaPlayer != null) {
            // Once released, the platform player cannot be prepared again; reset is the call that
            // keeps it usable.
            mediaPlayer.release();
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    @Override
    public void setAudioStreamType(int i) {

        if(mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(i);
        }
    }

    @Override
    public void setDataSource(Object dataSource) {

        if(mediaPlayer != null) {
            try {
                // Only String data sources are accepted; any other type throws ClassCastException.
                // An IOException is printed and thrown on as IllegalStateException, so the caller
                // reports the error and does not prepare a player without a source.
                mediaPlayer.setDataSource((String)dataSource);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if(onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, i);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if(onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false, either because no listener is set or because the listener did not
        // handle the error, makes the platform player call onCompletion next, so an unhandled
        // error also reaches the completion listener.
        if(onErrorListener != null) {
            return onErrorListener.onError(this, what, extra);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

        if(onInfoListener != null) {
            onInfoListener.onInfo(this, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if(onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

        if(onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

        // width and height are 0 while the platform player does not yet know the size.
        if(onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {

        this.onVideoSizeChangedListener = listener;

    }

    @Override
    public void pause() {

        if(mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if(mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void setVolume(float volume1, float volume2) {

        if(mediaPlayer != null) {
            mediaPlayer.setVolume(volume1, volume2);
        }

    }

    @Override
    public void reset() {
        if(mediaPlayer != null) {
            // Reset returns the player to its idle state, so setDataSource must run again before
            // prepareAsync.
            mediaPlayer.reset();
        }

    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

        this.onBufferingUpdateListener = listener;
    }

    @Override
    public void seekTo(int i) {
        if(mediaPlayer != null) {
            // i is a position in milliseconds; the end of the seek arrives later through
            // onSeekComplete.
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {

        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void stop() {

        if(mediaPlayer != null) {
            // After stop, the platform player must be prepared again before start can play.
            mediaPlayer.stop();
        }
    }

    @Override
    public void prepareAsync() {

        if(mediaPlayer != null) {
            // Returns at once. Readiness arrives later through onPrepared and the prepared
            // listener, and start should wait for it.
            mediaPlayer.prepareAsync();
        }

    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {

        this.onCompletionListener = listener;
    }
}
