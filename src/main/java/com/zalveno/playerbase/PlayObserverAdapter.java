/*
 * Implements every IPlayObserver callback as a no-op, so a subclass overrides only the events it
 * cares about.
 */
package com.zalveno.playerbase;

public class PlayObserverAdapter implements IPlayObserver {

    @Override
    public void onStart(IExtMediaPlayer player) {

    }

    @Override
    public void onPrepare(IExtMediaPlayer player) {

    }

    @Override
    public void onInfoChanged(Object info) {

    }

    @Override
    public void onPlayerEvent(int event, int param0, int param1) {

    }
    
    @Override
    public void onStop(IExtMediaPlayer player, int position) {

    }
    
    @Override
    public void onProgress(IExtMediaPlayer player, int position) {

    }
    
    @Override
    public void onBufferingChanged(IExtMediaPlayer player, boolean isBuffering) {

    }
    
    @Override
    public void onPlaying(IExtMediaPlayer player) {

    }
    
    @Override
    public void onPause(IExtMediaPlayer player) {

    }
    
    /**
     * Returns false from both onError and onInfo; PlayObservers ignores these results when it fans
     * them out, so a subclass changing them has no effect there.
     */
    @Override
    public boolean onError(IExtMediaPlayer player, int what, int extra) {
        return false;
    }
    
    @Override
    public void onVideoSizeChanged(IExtMediaPlayer player, int width, int height) {

    }
    
    @Override
    public boolean onInfo(IExtMediaPlayer player, int what, int extra) {
        return false;
    }
    
    @Override
    public void onRelease(IExtMediaPlayer player) {

    }

    @Override
    public void onReset() {

    }
    
    @Override
    public void onResume(IExtMediaPlayer player) {

    }
}
