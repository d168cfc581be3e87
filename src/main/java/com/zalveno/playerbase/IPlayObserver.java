package com.zalveno.playerbase;

/**
 * Receives controller and player events. PlayActivityBase adds a PlayLogBase observer to each new
 * controller. PlayEngine sends each event through PlayObservers; the comment on each callback
 * names the engine step that sends it.
 */
public interface IPlayObserver {

    /** The data source was handed to the player. */
    void onInfoChanged(Object dataSource);

    /** The engine stopped: the player was released. */
    void onReset();

    /** Once a second while playing: position, duration and buffer percentage. */
    void onPlayerEvent(int position, int duration, int bufferPercentage);

    /** Playback resumed after a pause. */
    void onStart(IExtMediaPlayer player);

    /** A seek to the given position was started. */
    void onStop(IExtMediaPlayer player, int position);

    /** The seek finished. */
    void onPlaying(IExtMediaPlayer player);

    /** Playback reached its end. */
    void onPause(IExtMediaPlayer player);

    /** The player began preparing; the flag is true for a retry. */
    void onBufferingChanged(IExtMediaPlayer player, boolean retry);

    /** Playback was paused. */
    void onRelease(IExtMediaPlayer player);

    /** The player is prepared. */
    void onPrepare(IExtMediaPlayer player);

    /** Audio focus changed; the int is the AudioManager focus change. */
    void onProgress(IExtMediaPlayer player, int focusChange);

    /** Playback started after prepare. */
    void onResume(IExtMediaPlayer player);

    void onVideoSizeChanged(IExtMediaPlayer player, int width, int height);

    boolean onError(IExtMediaPlayer player, int what, int extra);

    boolean onInfo(IExtMediaPlayer player, int what, int extra);

}
