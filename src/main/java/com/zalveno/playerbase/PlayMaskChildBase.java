/*
 * Base view for one overlay inside a PlayMaskBase: it takes a fresh view id when built, tracks
 * whether the mask has attached it, can block keys, and can schedule hiding of itself or of other
 * children by id. Key, persistence and player callbacks default to no-ops or fixed answers, so
 * subclasses override only what they need. Hide scheduling uses a java.util.Timer whose background
 * task posts back to the view's thread, where the mask's hideChildren and then onHideTimeout run
 * if this view is still visible.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

abstract public class PlayMaskChildBase extends FrameLayout implements IPlayMask.IPlayMaskChild,
        ViewAnimatorEx.IViewAnimatorExChildView {
    /**
     * Set by onAttachToMask and cleared by onDetachFromMask; isShown reports this flag instead of
     * View's own check.
     */
    private boolean shown = false;
    private IPlayMask playMask;
    private IPlayController playController;
    /**
     * At most one pending timer; scheduleTask cancels the previous one before creating another.
     */
    private Timer hideTimer;
    private IPlayMask.MaskType maskType = IPlayMask.MaskType.MASK_TYPE_FULLSCREEN;
    // Source of unique view ids for mask children
    private static int idCounter = 10000;
    private boolean keyBlocked = false;

    public PlayMaskChildBase(Context context) {
        super(context);
        initialize();
    }

    public abstract ViewAnimatorEx.AnimationDirection getMaskAnimDirection();

    public abstract int getMaskGravity();

    /**
     * Returns the value last given to setMaskType, or fullscreen if none was given.
     */
    public IPlayMask.MaskType getMaskType() {
        if (playMask != null) {
            playMask.getMaskType();
        }
        return maskType;
    }

    private void initialize() {
        Log.debug("PlayMaskChildBase", "create....");
        // Pre-increment, so the first child gets id 10001 and each later one the next integer; the
        // counter is static and shared by all subclasses.
        setId(++idCounter);
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        return false;
    }

    @Override
    public boolean isKeyPassThrough() {
        // These defaults make a child pass-through, not shown by key and not handling keys, which
        // routeKeyToChildren skips in its third pass.
        return true;
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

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
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onStop(IExtMediaPlayer player, int position) {

    }

    @Override
    public boolean isKeyBlocked() {
        return keyBlocked;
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
    public void onAttachToMask(ViewAnimatorEx mask) {
        // The cast fails for a ViewAnimatorEx that is not an IPlayMask. shown becomes true only
        // after onShow, so isShown still returns false inside onShow.
        playMask = (IPlayMask) mask;
        onShow();
        shown = true;
    }

    @Override
    public void onDetachFromMask(ViewAnimatorEx mask) {
        // Likewise isShown still returns true while onHide runs.
        onHide();
        shown = false;
    }

    @Override
    public void blockKeys() {
        keyBlocked = true;
    }

    @Override
    public void onPause(IExtMediaPlayer player) {

    }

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
    public void onReset() {

    }

    @Override
    public void onResume(IExtMediaPlayer player) {

    }

    @Override
    public void unblockKeys() {
        keyBlocked = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Public, as the animator calls it; View's own animation hook still runs.
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
    }

    public void onFocusChanged(boolean focusGained) {

    }

    protected void cancelHideTimer() {
        // Does nothing when no timer is pending; the field is nulled so the next schedule creates
        // a new Timer.
        if (hideTimer != null) {
            Log.debug("PlayMaskChildBase", "cancel Timer....");
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * PlayMaskBase calls this when it drops or destroys a child; here it only cancels the pending
     * timer.
     */
    public void destroy() {
        Log.debug("PlayMaskChildBase", "destroy....");
        cancelHideTimer();
    }

    public void onHideTimeout() {

    }

    /**
     * Returning true keeps the child through an attach with new play info; see
     * PlayMaskBase.attach.
     */
    public boolean isPersistent() {
        return false;
    }

    /**
     * Restarts the countdown from zero: a child shown for 3 s that calls this hides 5 s later, not
     * 2 s.
     */
    public void restartHideTimer() {
        cancelHideTimer();
        startHideTimer();
    }

    protected void startHideTimer() {
        setHideMeTimer(5000L);
    }

    @Override
    public void onRelease(IExtMediaPlayer player) {

    }

    /**
     * Schedules hiding of this child alone after delay milliseconds.
     */
    protected void setHideMeTimer(long delay) {
        scheduleHideForIds(delay, getId());
    }

    /**
     * Hides the children with the given ids, not this one, after the fixed 5000 ms delay.
     */
    protected void setHideMeTimer(int... horizontalKeys) {
        scheduleHideForIds(5000, horizontalKeys);
    }

    public void setMaskType(IPlayMask.MaskType maskType) {
        this.maskType = maskType;
    }

    public void setPlayController(IPlayController playController) {
        this.playController = playController;
    }

    protected IPlayController getPlayController() {
        return playController;
    }

    public void setPlayMask(IPlayMask playMask) {
        this.playMask = playMask;
    }

    protected IPlayMask getPlayMask() {
        return playMask;
    }

    /**
     * Conditions are checked when the task fires, not when it is scheduled: if this view is then
     * not visible or has no mask, nothing is hidden and onHideTimeout is not called. The
     * visibility checked is this view's, even when other ids are hidden.
     */
    protected void scheduleHideForIds(long delay, final int... hoziontalKeys) {
        scheduleTask(new Runnable() {
            @Override
            public void run() {
                if (PlayMaskChildBase.this.getVisibility() == View.VISIBLE
                        && getPlayMask() != null) {
                    getPlayMask().hideChildren(hoziontalKeys);
                    onHideTimeout();
                }
            }
        }, delay);
    }

    /**
     * Shares the single hideTimer slot, so scheduling any task replaces a pending hide, and the
     * other way round; delay is in milliseconds.
     */
    protected void scheduleTask(final Runnable task, long delay) {
        cancelHideTimer();
        Log.debug("PlayMaskChildBase", "create Timer....");
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Run the task on the UI thread
                PlayMaskChildBase.this.post(task);
            }
        }, delay);
    }

}
