/*
 * Player contract the package works against, with one nested listener type for each playback
 * event. Every listener receives the IExtMediaPlayer that raised the event instead of the platform
 * player. setDataSource takes an Object, so each implementation decides which source types it
 * accepts; ExtMediaPlayer takes only String.
 */
package com.zalveno.playerbase;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IExtMediaPlayer {

    public static interface OnCompletionListener {

        public void onCompletion(IExtMediaPlayer player);
    }

    public static interface OnBufferingUpdateListener {
        /**
         * percentage is how much of the content is buffered, from 0 to 100, as ExtMediaPlayer
         * passes it on from the platform player.
         */
        public void onBufferingUpdate(IExtMediaPlayer player, int percentage);
    }

    public static interface OnErrorListener {

        /**
         * Returning true marks the error as handled. ExtMediaPlayer returns the value to the
         * platform player, where false leads on to completion.
         */
        public boolean onError(IExtMediaPlayer player, int what, int extra);
    }

    public static interface OnInfoListener {

        public boolean onInfo(IExtMediaPlayer player, int what, int extra);
    }

    public static interface OnSeekCompleteListener {

        public void onSeekComplete(IExtMediaPlayer player);
    }

    public static interface OnPreparedListener {

        public void onPrepared(IExtMediaPlayer player);
    }

    public static interface OnVideoSizeChangedListener {

        public void onVideoSizeChanged(IExtMediaPlayer player, int width, int height);
    }

    /**
     * In ExtMediaPlayer play simply calls start, so the two are interchangeable there.
     */
    public void play();

    public int getVideoWidth();

    public void setSurface(Surface surface);

    public int getCurrentPosition();

    public int getDuration();

    public void setAspectRatio(int id);

    public boolean isPlaying();

    public int getVideoHeight();

    public void release();

    public void setOnErrorListener(OnErrorListener onErrorListener);

    public void setOnInfoListener(OnInfoListener onInfoListener);

    public void setAudioStreamType(int i);

    public void setDataSource(Object object);

    public void pause();

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

    public void setDisplay(SurfaceHolder surfaceHolder);

    void setVolume(float volume, float volume1);

    public void reset();

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener);

    public void seekTo(int i);

    public void start();

    public void stop();

    public void prepareAsync();

    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    public void setOnPreparedListener(OnPreparedListener onPreparedListener);

    public void setOnCompletionListener(OnCompletionListener onCompletionListener);
}
