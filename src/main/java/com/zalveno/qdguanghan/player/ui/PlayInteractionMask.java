/*
 * Interaction bar at the bottom of a live player that, at program boundaries, invites the viewer
 * to press confirm to report disliking the current program. On resume the live stream URL is
 * rewritten to a session endpoint. The session reply (beginning, keeping and a list of files with
 * durations) locates the current program, then either schedules showTask or reschedules queryTask
 * for the program's remaining time. Pressing confirm while shown swaps to a thanks view, sends a
 * report to a hate endpoint and queries again 30 s later with queryFromReport set, so the next
 * program change shows the bar at once. Delays are posted on this view's handler and removed in
 * destroy.
 */
package com.zalveno.qdguanghan.player.ui;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInteractionMask extends PlayMaskChildBase {

    /**
     * Milliseconds left in the current program; set by parseSession and used once when queryTask
     * is rescheduled.
     */
    private long remainingDelay;
    /**
     * Set when playback passes 30 s and the bar is shown; while it is set, an unchanged program
     * reschedules the session query.
     */
    private boolean pendingQuery;
    private boolean enabled;

    /**
     * Set after a dislike report so the next detected program change shows the bar immediately;
     * showUi clears it.
     */
    private boolean queryFromReport;

    /**
     * Index of the program last seen in the session files; it starts at 0, so a first reply
     * pointing at file 0 is treated as unchanged.
     */
    private int programIndex;

    private RequestQueue requestQueue;

    private View interactionView;
    private View thanksView;

    private Runnable queryTask;

    private Runnable autoHideTask;

    private Runnable showTask;

    private void parseSession(String session) {
        if (session == null) return;
        try {
            JSONObject sessionObj = new JSONObject(session);
            JSONArray files = sessionObj.optJSONArray("files");
            long beginning = sessionObj.optLong("beginning");
            long keeping = sessionObj.optLong("keeping");
            if (files != null) {
                // Elapsed time into the session; the loop sums file durations to find the file
                // that contains it. Example: durations 60000 and 90000 with current 100000 give
                // index 1, playingTime 40000 and remainingDelay 50000. If current is past the last
                // file, the loop ends with index 0 and playingTime 0.
                long current = keeping - beginning;
                long duration = 0;
                long playingTime = 0;
                int index = 0;
                for (int i = 0; i < files.length(); i++) {
                    long nextDuration = duration + files.optJSONObject(i).optLong("duration");
                    if (nextDuration > current) {
                        playingTime = current - duration;
                        index = i;
                        break;
                    }
                    duration = nextDuration;
                }
                // At playingTime 0 (an exact boundary or past the end) the previous remainingDelay
                // is kept.
                if (playingTime > 0) {
                    Log.i("PlayInteractionMask", "current program duration:" + remainingDelay + " and current playing time:" + playingTime);
                    remainingDelay = files.optJSONObject(index).optLong("duration") - playingTime;
                }
                if (programIndex != index) {
                    programIndex = index;
                    removeCallbacks(showTask);
                    // The bar appears 30 s into a program: playingTime 40000 gives -10000 and
                    // posts at once, while 12000 waits 18000.
                    long showDelay = 30000 - playingTime;
                    Log.i("PlayInteractionMask", "program changed...show delay:" + showDelay + " current time:" + playingTime + " queryFromReport:" + queryFromReport);
                    if (showDelay < 0 || queryFromReport) {
                        post(showTask);
                    } else {
                        postDelayed(showTask, showDelay);
                    }
                } else if (pendingQuery) {
                    Log.i("PlayInteractionMask", "program not changed query delay..." + remainingDelay);
                    // Same program: query again when it should end, then clear the delay so it is
                    // not reused.
                    removeCallbacks(queryTask);
                    postDelayed(queryTask, remainingDelay);
                    remainingDelay = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSessionOk(String session) {
        Log.i("PlayInteractionMask", "query session ok...:" + session);
        parseSession(session);
    }

    private static void onSessionError(VolleyError error) {
        Log.i("PlayInteractionMask", "query session error..." + error.toString());
    }

    private static void onHateOk(String response) {
        Log.i("PlayInteractionMask", "dislike report ok...");
    }

    private static void onHateError(VolleyError error) {
        Log.i("PlayInteractionMask", "dislike report error..." + error.toString());
    }

    private void querySession() {
        Log.i("PlayInteractionMask", "querySession...:");
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (playInfo != null) {
            // The data source must be a String; String.replace leaves the URL unchanged when it
            // has no live.m3u8? part.
            String url = ((String) playInfo.getDataSource()).replace("live.m3u8?", "session?");
            Request<String> request = new StringRequest(StringRequest.Method.GET, url,
                    PlayInteractionMask.this::onSessionOk,
                    PlayInteractionMask::onSessionError
            );
            requestQueue.add(request);
        }
    }

    private void sendHate() {
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (playInfo != null) {
            String url = ((String) playInfo.getDataSource()).replace("live.m3u8?", "hate?");
            Request<String> request = new StringRequest(StringRequest.Method.GET, url,
                    PlayInteractionMask::onHateOk,
                    PlayInteractionMask::onHateError
            );
            requestQueue.add(request);
        }
        // Whether or not a report was sent, the session is queried again in 30 s in report mode.
        removeCallbacks(queryTask);
        queryFromReport = true;
        postDelayed(queryTask, 30000);
    }

    private void showThanks() {
        Log.i("PlayInteractionMask", "showThanksView...");
        interactionView.setVisibility(INVISIBLE);
        thanksView.setVisibility(VISIBLE);

        // The 10 s auto-hide from showUi gives way to a 20 s hide timer, so the thanks view stays
        // longer.
        removeCallbacks(autoHideTask);
        cancelHideTimer();
        setHideMeTimer(20000);
        sendHate();
    }

    private void showUi() {
        Log.i("PlayInteractionMask", "showUI...");

        // A fresh show ends report mode; the bar hides itself after 10 s unless the user confirms.
        queryFromReport = false;
        getPlayMask().showChild(getId());
        postDelayed(autoHideTask, 10000);
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        // Any key while shown restarts the 20 s hide timer.
        setHideMeTimer(20000);

        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                handled = true;
                cancelHideTimer();
                getPlayMask().hideChild(getId());
                break;
        }
        return handled;
    }

    @Override
    public void onPlayerEvent(int what, int percentOrPosition, int extra) {
        super.onPlayerEvent(what, percentOrPosition, extra);
        if (!enabled) return;

        // Integer division, so positions from 30000 up count as 30 s; this fires only while
        // pendingQuery is unset.
        if ((percentOrPosition / 1000 >= 30) && !isShown() && !pendingQuery) {
            pendingQuery = true;
            removeCallbacks(showTask);
            showUi();
        }
    }


    @Override
    public void onResume(IExtMediaPlayer mp) {
        super.onResume(mp);
        // Each resume starts a fresh session query.
        querySession();
    }

    @Override
    public boolean isShowByKey() {
        return true;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // The right key opens the bar on demand and cancels any pending scheduled show.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            removeCallbacks(showTask);
            showUi();
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        Log.i("PlayInteractionMask", "onShow...");
        interactionView.setVisibility(VISIBLE);
        thanksView.setVisibility(INVISIBLE);
    }

    @Override
    public void onHide() {
        Log.i("PlayInteractionMask", "onHide...");
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.NONE;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Confirm keys are handled here only on ACTION_DOWN, so one press sends one report.
        if (enabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && isShown()) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    showThanks();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void destroy() {
        super.destroy();
        removeCallbacks(queryTask);
        removeCallbacks(showTask);
        removeCallbacks(autoHideTask);
    }

    protected PlayInteractionMask() {
        super(null);
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }


}
