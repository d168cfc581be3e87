package com.zalveno.playerbase;

/**
 * Receives controller and player events. PlayActivityBase adds a PlayLogBase observer to each new
 * controller.
 */
public interface IPlayObserver {

    void onDataSourceSet(Object dataSource);

    void onReset(IExtMediaPlayer player);

    void onStateChanged(int state, int extra1, int extra2);

    void onStart(IExtMediaPlayer player);

    void onPositionChanged(IExtMediaPlayer player, int position);

    void onSeekComplete(IExtMediaPlayer player);

    void onPause(IExtMediaPlayer player);

    void onPlayingChanged(IExtMediaPlayer player, boolean playing);

    void onRelease();

    void onPlayerPrepared(IExtMediaPlayer player);

    void onBufferingProgress(IExtMediaPlayer player, int percent);

    void onCompletion(IExtMediaPlayer player);

    void onVideoSizeChanged(IExtMediaPlayer player, int width, int height);

    boolean onError(IExtMediaPlayer player, int what, int extra);

    boolean onInfo(IExtMediaPlayer player, int what, int extra);

}
