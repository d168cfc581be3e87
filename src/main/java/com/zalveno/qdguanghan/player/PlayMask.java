/*
 * Overlay on top of the player that builds its child views according to the mask type and channel,
 * and turns raw touches into player actions. dispatchTouchEvent records the down point. On release
 * it treats a short tap on the left two-thirds as a request for the live channel mask and counts
 * double taps, which trigger a retry; a tap on the right third opens the player menu. Move events
 * go to handleSwipe, which on live channels turns a vertical swipe in the middle third into a
 * delayed step to the previous or next item. While any visible child is unlocked, touches bypass
 * all of this and go straight to the base dispatch.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayController;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.qdguanghan.player.ui.LoadingViewFull;
import com.zalveno.qdguanghan.player.ui.NumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.PlayerMenuView;
import com.zalveno.qdguanghan.player.ui.PromptHeader;
import com.zalveno.qdguanghan.player.ui.RecommendList;
import com.zalveno.qdguanghan.player.ui.SeekbarController;
import com.zalveno.qdguanghan.player.ui.VolumeController;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.LayoutUtils;

import java.util.List;

public class PlayMask extends PlayMaskBase {

    /**
     * Set in initCommonChildren. A tap on the right third dereferences it, so children must be
     * built before such touches arrive.
     */
    private PlayerMenuView menuView;
    /**
     * Coordinates of the last ACTION_DOWN; both the tap test and the swipe test measure from this
     * point.
     */
    private float downX;
    private float downY;
    /**
     * Direction set by the last qualifying vertical swipe: true when the finger moved up (dy < 0),
     * which plays the previous item; false plays the next one.
     */
    private boolean reverseSkip = false;

    public PlayMask(Context context) {
        super(context);
    }

    /**
     * Restarts playback with prepareAndPlay(false) whatever the prepare outcome; the success flag
     * and error are not examined.
     */
    private void onPrepareResult(IPlayInfo playInfo, boolean success, ErrorType error, String description) {
        playController.prepareAndPlay(false);
    }

    /**
     * Kept in a field so removeCallbacks can cancel a pending switch by this same object.
     */
    private final Runnable switchRunnable = () -> switchContent();

    /**
     * Only array play infos can step; any other play info is left alone. After stepping in the
     * reverseSkip direction, the new current item is prepared, and its callback replays through
     * onPrepareResult.
     */
    private void switchContent() {
        IPlayInfo mPlayInfo = playController.getPlayInfo();
        if (mPlayInfo instanceof PlayInfoArrayBase) {
            final PlayInfoArrayBase playInfoArray = (PlayInfoArrayBase) mPlayInfo;
            if (reverseSkip) {
                playInfoArray.playPrevious();
            } else {
                playInfoArray.playNext();
            }
            IPlayInfo playInfo = playInfoArray.getCurrent();
            if (playInfo != null) {
                playInfo.prepare((playInfo1, success, error, info) ->
                        onPrepareResult(playInfo1, success, error, info), false);
            }
        }
    }

    private void showChildView(PlayMaskChildBase child) {
        showChild(child.getId());
    }

    /**
     * Runs on a double tap. It acts only while the play info has retries left and the controller
     * is playing, and only through the concrete PlayController type.
     */
    private void retryPendingPlayback() {
        IPlayInfo playInfo = playController.getPlayInfo();
        if (playInfo != null && playInfo.hasRetriesLeft() && playController.isPlaying()) {
            if (playController instanceof PlayController) {
                PlayController _playController = (PlayController) playController;
                _playController.hasPendingRetry();
            }
        }
    }

    /**
     * Two thresholds: a horizontal move past 18 dp starting in the outer thirds, or a vertical
     * move past 54 dp starting in the middle third. For example, on a 1920 px wide screen the
     * thirds fall at 640 and 1280. A swipe from x=900 that moves 200 px upward on a live channel
     * schedules a switch to the previous item. A sideways swipe from x=100 only returns true.
     */
    private boolean handleSwipe(float currentX, float currentY) {
        if (playController == null)
            return false;

        float dx = currentX - downX;
        float dy = currentY - downY;
        float _dx = Math.abs(dx);
        float _dy = Math.abs(dy);

        final Context context = getContext();
        final float fontSize18 = UIUtils.dpToPx(context, 6 * 3.0f);
        // The vertical threshold is three times the horizontal one.
        final float fontSize12 = 3.0f * fontSize18;
        boolean isLive = playController.getPlayInfo() instanceof PlayInfoLiveChannel;

        final int screenWidth = LayoutUtils.getScreenWidth(context);
        if ((_dx > _dy) && (_dx > fontSize18)
                && ((downX < (screenWidth / 3) || (downX > (screenWidth * 2) / 3)))) {
            return true;
        } else if ((_dx < _dy) && (_dy > fontSize12) && isLive
                && (downX > (screenWidth / 3) && (downX < (screenWidth * 2) / 3))) {
            // vertical swipe in the middle third switches the live channel
            reverseSkip = (dy < 0);
            // Every qualifying move event reposts the runnable, so one long swipe produces a
            // single switch, 300 ms after its last move event.
            removeCallbacks(switchRunnable);
            postDelayed(switchRunnable, 300);
            return true;
        }
        return false;
    }

    /**
     * lastTapTime holds the time of the last down or counted tap; tapCount is 0 or 1 and marks a
     * first tap waiting for its second.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;

    /**
     * Clears a first tap 500 ms after it was counted, unless a new down within 500 ms cancels the
     * reset.
     */
    private Runnable resetTapRunnable = () -> resetTapCount();

    private void resetTapCount() {
        tapCount = 0;
    }

    /**
     * Static, so each initCommonChildren call overwrites it for every mask; it stays -1 until a
     * mask has built its children.
     */
    public static int promptHeaderId = -1;

    public static int getPromptHeaderId() {
        return promptHeaderId;
    }

    /**
     * Live masks get no loading view or seek bar, and CHANNEL_SHARP gets no volume controller. The
     * loading view is shown through post, so it appears only after this method has returned.
     */
    @Override
    public void initCommonChildren(List<PlayMaskChildBase> childViews) {
        final PromptHeader promptHeader = new PromptHeader(getContext());
        promptHeaderId = promptHeader.getId();
        promptHeader.setPlayMask(this);
        childViews.add(promptHeader);

        if (getMaskType() != IPlayMask.MaskType.MASK_TYPE_LIVE) {
            final LoadingViewFull loadingView = new LoadingViewFull(getContext());
            if (getMaskType() == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
                loadingView.onFocusChanged(true);
            } else if (getMaskType() == IPlayMask.MaskType.MASK_TYPE_FULLSCREEN) {
                loadingView.onFocusChanged(false);
            }
            childViews.add(loadingView);
            post(() -> showChildView(loadingView));

            final SeekbarController seekbarController = new SeekbarController(getContext());
            childViews.add(seekbarController);
        }
        if (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_SHARP) {
            childViews.add(new VolumeController(getContext()));
        }

        menuView = new PlayerMenuView(getContext());
        childViews.add(menuView);
        childViews.add(new RecommendList(getContext()));
        childViews.add(new NumberKeyboardMask(getContext()));
        // The flag is static and applies to every NumberKeyboardMask.
        NumberKeyboardMask.setEnableKey(true);
    }

    @Override
    public void onProgress(IExtMediaPlayer player, int what) {

    }

    /**
     * Every child is cast to IPlayMaskChild, so each view added to the mask must implement it, or
     * a ClassCastException follows.
     */
    protected boolean isBlockingChildShown() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            final IPlayMask.IPlayMaskChild playMaskChild = (IPlayMask.IPlayMaskChild) view;
            if ((view.getVisibility() == View.VISIBLE)
                    && !playMaskChild.isLocked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isBlockingChildShown()) {
            return super.dispatchTouchEvent(ev);
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // A down within 500 ms of the last one cancels the pending reset, so the first
                // tap's count survives for the second tap.
                if (lastTapTime > 0 && System.currentTimeMillis() - lastTapTime < 500) {
                    removeCallbacks(resetTapRunnable);
                }
                lastTapTime = System.currentTimeMillis();
            }
            break;
            case MotionEvent.ACTION_UP: {
                // A release counts as a tap only if it stayed within 18 dp on both axes; a larger
                // move passes straight to the base dispatch.
                final int offsetLimit = UIUtils.dpToPx(getContext(), 6 * 3.0f);
                final int deltaX = (int) Math.abs(x - downX);
                final int deltaY = (int) Math.abs(y - downY);
                if (deltaX > offsetLimit || deltaY > offsetLimit) {
                    return super.dispatchTouchEvent(ev);
                }
                int screenWidth = LayoutUtils.getScreenWidth(getContext());
                // Left two-thirds of the screen; on a 1920 px screen this means downX < 1280.
                if (playController != null && downX < (screenWidth * 2) / 3) {
                    IPlayInfo playInfo = playController.getPlayInfo();
                    if (playInfo instanceof PlayInfoLiveChannel) {
                        PlayInfoLiveChannel channelData = (PlayInfoLiveChannel) playInfo;
                        if (!channelData.isChannelMaskShown()) {
                            channelData.showChannelMask();
                        }
                    }
                    // lastTapTime was set on this tap's down, so a tap released within 500 ms
                    // passes. The first such tap sets tapCount to 1. A second tap before the reset
                    // fires calls retryPendingPlayback and clears the count.
                    if (System.currentTimeMillis() - lastTapTime < 500) {
                        postDelayed(resetTapRunnable, 500);
                        lastTapTime = System.currentTimeMillis();
                        if (tapCount == 1) {
                            retryPendingPlayback();
                            tapCount = 0;
                        } else {
                            tapCount = 1;
                        }
                    }
                } else if (!menuView.isShown() && (Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD)) {
                    showChild(menuView.getId());
                    menuView.refreshMenus();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                handleSwipe(x, y);
            }
            break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public PlayerMenuView getMenuView() {
        return menuView;
    }


}
