/*
 * Moves a player view between a small window over an anchor view, a floating corner window, full
 * screen, a hidden paused state and a released idle state. It publishes the state and playback
 * figures as LiveData. attachToAnchor throws unless a play view is set; it sizes the player over
 * the anchor and registers layout and scroll listeners on it. Once the anchor's on-screen
 * rectangle no longer contains the small bounds, those listeners call switchScreenState with the
 * state chosen by scrollStage. switchScreenState repositions the player through FrameLayout
 * margins, reorders the placeholder and container, and releases the player when going idle.
 */
package com.zalveno.qdguanghan.player;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.lifecycle.MutableLiveData;

import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayViewBase;

public class VideoViewManager {
    /**
     * Observed state streams; playObserver feeds position and duration, and releasePlayView zeroes
     * all four numeric streams.
     */
    MutableLiveData<Integer> positionLiveData = new MutableLiveData<>();
    MutableLiveData<Integer> durationLiveData = new MutableLiveData<>();
    MutableLiveData<Integer> seekLiveData = new MutableLiveData<>();
    MutableLiveData<Integer> bufferLiveData = new MutableLiveData<>();
    MutableLiveData<ScreenState> screenStateLiveData = new MutableLiveData<>();
    private PlayViewBase playView;
    private View anchorView;
    private View placeholderView;
    private FrameLayout playContainer;
    private ViewGroup parentGroup;
    /**
     * Scratch rectangle reused on every layout or scroll callback for the anchor's screen bounds.
     */
    private Rect anchorScreenRect = new Rect();
    /**
     * Decides what happens when the anchor moves off a small player: CLOSE releases it, PAUSE
     * pauses and hides it, and FLOATING moves it to the corner.
     */
    private ScrollStage scrollStage = ScrollStage.CLOSE;
    /**
     * smallBounds is the player's rectangle over the anchor in screen coordinates, floatingBounds
     * is a half-size corner rectangle derived from it, and fullBounds supplies the full-screen
     * width and height.
     */
    private Rect smallBounds = new Rect();
    private Rect floatingBounds = new Rect();
    private Rect fullBounds = new Rect();
    /**
     * Scroll events are replayed through layoutListener with the anchor's current bounds; only the
     * width and height of those bounds are used there, and the position comes from
     * getLocationOnScreen.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            layoutListener.onLayoutChange(anchorView, anchorView.getLeft(), anchorView.getTop(), anchorView.getRight(), anchorView.getBottom(),
                    smallBounds.left, smallBounds.top, smallBounds.right, smallBounds.bottom);
        }
    };
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Full screen and idle are not driven by the anchor's position.
            if (screenStateLiveData.getValue() == ScreenState.FULL || screenStateLiveData.getValue() == ScreenState.IDLE)
                return;
            // An empty smallBounds means attachToAnchor ran while the anchor had no measured size;
            // once the anchor has a width, attaching again fills the bounds.
            if (screenStateLiveData.getValue() == ScreenState.SMALL && smallBounds.isEmpty()) {
                if (right - left > 0)
                    attachToAnchor(anchorView);
                return;
            }
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            // Width and height come from the callback's bounds and the origin from the screen
            // location, matching the screen coordinates of smallBounds.
            anchorScreenRect.set(locations[0], locations[1], locations[0] + right - left, locations[1] + bottom - top);
            // While the anchor still wholly covers the small window, the state is set to SMALL,
            // which does nothing when it is already SMALL. For example, smallBounds
            // (100,200,740,560) is not contained by an anchor scrolled up 50 px to
            // (100,150,740,510), so a new state is picked below.
            if (anchorScreenRect.contains(smallBounds)) {
                switchScreenState(ScreenState.SMALL);
            } else if (screenStateLiveData.getValue() == ScreenState.SMALL) {
                if (scrollStage == ScrollStage.CLOSE) {
                    switchScreenState(ScreenState.IDLE);
                } else {
                    if (scrollStage == ScrollStage.PAUSE) {
                        switchScreenState(ScreenState.SMALL_PAUSE);
                    } else {
                        if (scrollStage != ScrollStage.FLOATING)
                            return;
                        switchScreenState(ScreenState.FLOATING);
                    }
                }
            }
        }
    };

    /**
     * Only onPlayerEvent and onPrepare do work; the other callbacks leave the LiveData untouched.
     */
    private IPlayObserver playObserver = new IPlayObserver() {
        @Override
        public void onPlaying(IExtMediaPlayer mp) {

        }

        @Override
        public boolean onError(IExtMediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onReset() {

        }

        @Override
        public void onProgress(IExtMediaPlayer ijkMediaPlayer, int position) {

        }

        @Override
        public void onVideoSizeChanged(IExtMediaPlayer ijkMediaPlayer, int width, int height) {

        }

        @Override
        public void onBufferingChanged(IExtMediaPlayer ijkMediaPlayer, boolean isBuffering) {

        }

        @Override
        public void onStart(IExtMediaPlayer ijkMediaPlayer) {

        }

        @Override
        public void onPause(IExtMediaPlayer ijkMediaPlayer) {

        }

        @Override
        public void onResume(IExtMediaPlayer ijkMediaPlayer) {

        }

        @Override
        public void onStop(IExtMediaPlayer ijkMediaPlayer, int position) {

        }

        @Override
        public boolean onInfo(IExtMediaPlayer ijkMediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onInfoChanged(Object info) {

        }

        // Publishes the type argument as the position.
        @Override
        public void onPlayerEvent(int type, int data1, int data2) {
            //播放时间事件，对应做进度相关的处理
            positionLiveData.setValue(type);
        }

        @Override
        public void onPrepare(IExtMediaPlayer mediaPlayer) {
            // A newly prepared item starts at position 0 and publishes the engine's duration.
            positionLiveData.setValue(0);
            durationLiveData.setValue(mediaPlayer.getDuration());
        }

        @Override
        public void onRelease(IExtMediaPlayer mediaPlayer) {

        }

    };

    /**
     * Listens on the anchor for layout changes and, through its tree observer, for scrolls; if
     * adding the scroll listener fails, the error is printed and the layout listener stays in
     * place.
     */
    private void registerListeners() {
        if (anchorView != null) {
            anchorView.addOnLayoutChangeListener(layoutListener);
            ViewTreeObserver treeObserver = anchorView.getViewTreeObserver();
            try {
                treeObserver.addOnScrollChangedListener(scrollListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the engine before detaching the view, then zeroes the four numeric streams;
     * MutableLiveData.setValue must run on the main thread.
     */
    private void releasePlayView() {
        playView.getPlayController().resetEngine();
        playContainer.removeView(playView);

        positionLiveData.setValue(0);
        durationLiveData.setValue(0);
        seekLiveData.setValue(0);
        bufferLiveData.setValue(0);
    }

    /**
     * Does nothing without an anchor; callers run it before registering so the listeners are not
     * added twice.
     */
    private void unregisterListeners() {
        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(layoutListener);
            ViewTreeObserver treeObserver = anchorView.getViewTreeObserver();
            try {
                treeObserver.removeOnScrollChangedListener(scrollListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws for a null view or when no play view is set; the play view's layout params must be
     * FrameLayout.LayoutParams because of the cast.
     */
    public void attachToAnchor(View view) {
        if (view == null)
            throw new IllegalArgumentException("无效的view！");
        if (playView == null)
            throw new IllegalStateException("请先attach播放窗！");
        // Listeners move from the previous anchor to the new one.
        unregisterListeners();
        this.anchorView = view;
        registerListeners();

        int[] locations = new int[2];
        view.getLocationOnScreen(locations);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
        lp.leftMargin = locations[0];
        lp.topMargin = locations[1];
        lp.width = anchorView.getMeasuredWidth();
        lp.height = anchorView.getMeasuredHeight();
        playView.setLayoutParams(lp);

        smallBounds.set(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
        // The floating window is half the small size, 16 px in from the right and top edges of
        // fullBounds: width 1920 and a 640x360 player give (1584,16,1904,196), a 320x180 window.
        floatingBounds.set(fullBounds.width() - lp.width / 2 - 16, 16, fullBounds.width() - 16, lp.height / 2 + 16);
        // Sets SMALL directly instead of through switchScreenState, so no placeholder or container
        // reordering happens here.
        screenStateLiveData.setValue(ScreenState.SMALL);
    }

    /**
     * A request for the current state is ignored.
     */
    public void switchScreenState(ScreenState state) {
        if (screenStateLiveData.getValue() == state)
            return;
        if (state != ScreenState.FULL) {
            if (state == ScreenState.SMALL) {
                // Coming back from SMALL_PAUSE resumes playback and makes the hidden container
                // visible again.
                if (screenStateLiveData.getValue() == ScreenState.SMALL_PAUSE) {
                    if (playView != null)
                        playView.resume();
                    playContainer.setVisibility(View.VISIBLE);
                }
                placeholderView.setVisibility(View.VISIBLE);
                // The placeholder is moved above the container if it sits behind it; FLOATING does
                // the reverse so the corner player is on top.
                if (parentGroup.indexOfChild(placeholderView) < parentGroup.indexOfChild(playContainer))
                    placeholderView.bringToFront();
                // Unregistering first keeps a single copy of each listener, including after FULL
                // has removed them.
                unregisterListeners();
                registerListeners();
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) playView.getLayoutParams();
                lp2.leftMargin = smallBounds.left;
                lp2.topMargin = smallBounds.top;
                lp2.width = smallBounds.width();
                lp2.height = smallBounds.height();
                playView.setLayoutParams(lp2);
            } else if (state == ScreenState.FLOATING) {
                placeholderView.setVisibility(View.VISIBLE);
                if (parentGroup.indexOfChild(placeholderView) > parentGroup.indexOfChild(playContainer)) {
                    playContainer.bringToFront();
                }
                unregisterListeners();
                registerListeners();
                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) playView.getLayoutParams();
                lp3.leftMargin = floatingBounds.left;
                lp3.topMargin = floatingBounds.top;
                lp3.width = floatingBounds.width();
                lp3.height = floatingBounds.height();
                playView.setLayoutParams(lp3);
            } else {
                // Pausing keeps the player and its layout. INVISIBLE hides the container without
                // giving up its space, and the listeners stay registered so the anchor covering
                // smallBounds again restores SMALL.
                if (state == ScreenState.SMALL_PAUSE) {
                    if (playView != null)
                        playView.getPlayController().pause();
                    playContainer.setVisibility(View.INVISIBLE);
                    screenStateLiveData.setValue(state);
                    return;
                }
                // The remaining state, IDLE, tears the player down: listeners are removed, the
                // engine is reset, the view is removed and playView is cleared, so attachToAnchor
                // throws until a new play view is set.
                unregisterListeners();
                releasePlayView();
                playContainer.removeAllViews();
                playView = null;
                screenStateLiveData.setValue(state);
                return;
            }
        } else {
            // Full screen hides the placeholder and drops the listeners so scrolling cannot pull
            // the player out, then fills fullBounds from the origin.
            placeholderView.setVisibility(View.GONE);
            unregisterListeners();
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) playView.getLayoutParams();
            lp1.leftMargin = 0;
            lp1.topMargin = 0;
            lp1.width = fullBounds.width();
            lp1.height = fullBounds.height();
            playView.setLayoutParams(lp1);
        }
        screenStateLiveData.setValue(state);
    }

    //内容区滑动的状态：关闭，停止滑动/暂停，全屏/浮动
    public enum ScrollStage {CLOSE, PAUSE, FLOATING}

    //当前显示的大小：空闲状态，小窗口，小窗口且在内容区结束滑动，小窗口且在列表页结束滑动，全屏
    public enum ScreenState {IDLE, SMALL, SMALL_PAUSE, FLOATING, FULL}

}
