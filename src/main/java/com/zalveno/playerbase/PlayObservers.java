/*
 * Fans each player callback out to a list of observers in registration order, and drives a handler
 * with message 65536: it is queued with sendEmptyMessage on start, playing and resume, and cleared
 * with removeMessages on stop, pause, error, release and reset. The other callbacks only fan out.
 * addObserver and removeObserver maintain the list, which is shared by every dispatch.
 */
package com.zalveno.playerbase;

import java.util.ArrayList;
import java.util.List;

public class PlayObservers implements IPlayObserver {
    public PlayObservers(PlayEngine.PlayHandler handler) {
        this.handler = handler;
    }

    /**
     * May be null, in which case no messages are sent or removed and only the fan-out happens.
     */
    private PlayEngine.PlayHandler handler;
    /**
     * Holds each observer at most once, by equals, and never null; see addObserver.
     */
    private List<IPlayObserver> observers = new ArrayList<IPlayObserver>();

    @Override
    public void onStart(IExtMediaPlayer player) {
        // The message is queued before any observer is told.
        if (handler != null) {
            handler.sendEmptyMessage(65536);
        }
        // size() is read on every pass, so an observer added during the callback is also called in
        // the same dispatch.
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onStart(player);
        }
    }

    @Override
    public void onPrepare(IExtMediaPlayer player) {
        // An observer that adds or removes another observer during this callback does not
        // interrupt the indexed loop.
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onPrepare(player);
        }
    }

    @Override
    public void onInfoChanged(Object info) {
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onInfoChanged(info);
        }
    }

    @Override
    public void onPlayerEvent(int event, int param0, int param1) {
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onPlayerEvent(event, param0, param1);
        }
    }

    @Override
    public void onStop(IExtMediaPlayer player, int position) {
        if (handler != null) {
            handler.removeMessages(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onStop(player, position);
        }
    }

    @Override
    public void onProgress(IExtMediaPlayer player, int position) {
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onProgress(player, position);
        }
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer player, boolean isBuffering) {
        // Unlike the other callbacks this uses an iterator, so an observer that adds or removes
        // observers here can make ArrayList throw ConcurrentModificationException.
        for (IPlayObserver observer : observers) {
            observer.onBufferingChanged(player, isBuffering);
        }
    }

    @Override
    public void onPlaying(IExtMediaPlayer player) {
        if (handler != null) {
            handler.sendEmptyMessage(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onPlaying(player);
        }
    }

    /**
     * Skips null and an observer already present by equals, so registering twice still delivers
     * each event once.
     */
    public void addObserver(IPlayObserver observer) {
        if (observer != null && observers.indexOf(observer) < 0) {
            observers.add(observer);
        }
    }

    /**
     * Removes the first equal entry; an observer not in the list leaves it unchanged.
     */
    public void removeObserver(IPlayObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onPause(IExtMediaPlayer player) {
        if (handler != null) {
            handler.removeMessages(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onPause(player);
        }
    }

    /**
     * Observers' answers are ignored and true is returned whatever they say, also with no
     * observers at all.
     */
    @Override
    public boolean onError(IExtMediaPlayer player, int what, int extra) {
        if (handler != null) {
            handler.removeMessages(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onError(player, what, extra);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IExtMediaPlayer player, int width, int height) {
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onVideoSizeChanged(player, width, height);
        }
    }

    @Override
    public boolean onInfo(IExtMediaPlayer player, int what, int extra) {
        // As in onError, each observer's answer is dropped and true is returned, but no message is
        // touched.
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onInfo(player, what, extra);
        }
        return true;
    }

    @Override
    public void onRelease(IExtMediaPlayer player) {
        if (handler != null) {
            handler.removeMessages(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onRelease(player);
        }
    }

    @Override
    public void onReset() {
        if (handler != null) {
            handler.removeMessages(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onReset();
        }
    }

    @Override
    public void onResume(IExtMediaPlayer player) {
        if (handler != null) {
            handler.sendEmptyMessage(65536);
        }
        for (int index = 0; index < observers.size(); index++) {
            observers.get(index).onResume(player);
        }
    }

}
