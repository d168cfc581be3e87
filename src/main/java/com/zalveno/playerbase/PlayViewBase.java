/*
 * Embeds a video player in an Activity by drawing it into a TextureView, or a SurfaceView when a
 * fixed surface is requested or the platform is below Android 4.4, with an optional mask view
 * layered on top. attachTo places this view in the Activity's content FrameLayout over an anchor
 * view, and a global layout listener keeps it on the anchor until toggleFullScreen stretches it to
 * the whole content area. A lazily created PlayController subclass receives the drawing surface,
 * sends errors and end-of-play to the abstract callbacks, and tracks a scale mode that
 * applyScaleMode turns into a size for the video view. Activity pause, resume and destroy either
 * release playback fully or only reset the engine. When only the engine is reset, the controller
 * and SurfaceTexture are kept in static fields shared by all instances so playback can resume.
 */
package com.zalveno.playerbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.HomeWatcher;
import com.zalveno.playerbase.utils.Log;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class PlayViewBase extends FrameLayout implements TextureView.SurfaceTextureListener,
        SurfaceHolder.Callback, HomeWatcher.OnHomePressedListener {
    /**
     * Called at the end of toggleFullScreen with the new state, true meaning full screen.
     */
    public interface OnToggleFullScreenListener {
        public void onToggleFullScreen(boolean fullScreen);
    }

    private static final String TAG = "PlayViewBase";

    /**
     * Set from the width and height in onVideoSizeChanged; scale mode 3 in applyScaleMode fits the
     * video into its bounds by this value.
     */
    private float aspectRatio; // 视频的播放比例 宽/高

    /**
     * Static, so shared by every instance: turnScreenOff2 stores the controller here and
     * turnScreenOn2 and turnOff2 clear it.
     */
    private static IPlayController globalPlayController;
    /**
     * Set when a texture becomes available and cleared only when one is destroyed;
     * onActivityResume resumes through turnScreenOn2 only while this is non-null.
     */
    private static SurfaceTexture globalSurfaceTexture;

    private HomeWatcher homeWatcher;
    private boolean fixedSurface = false;
    private SurfaceView surfaceView;
    private TextureView textureView;
    private View anchorView;
    private FrameLayout rootView;
    /**
     * Static flag read by turnScreenOff2 and turnScreenOn2; every write in this class sets it to
     * false.
     */
    private static boolean screenOffPending;
    /**
     * Non-null from texture availability until turnOff2; onSurfaceTextureDestroyed returns true
     * only after turnOff2 has cleared it.
     */
    private SurfaceTexture textureSurface = null;
    private Activity activity;
    private PlayController playController;
    private PlayMaskBase playMask;
    // 在视频还没播放时需要判断ScaleMode，先用这个变量保存一下
    private int pendingScaleMode = 0;
    // 用于控制全屏和窗口模式视频大小
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * fixedSurface must be assigned before init2, because useTextureView reads it to pick the view
     * type; the other constructors leave it false.
     */
    public PlayViewBase(Context context, boolean fixedSurface) {
        super(context);
        this.fixedSurface = fixedSurface;
        init2(context);
    }

    /**
     * Called on each attachTo with a non-null anchor; a null result means no mask.
     */
    abstract public PlayMaskBase createPlayMask();

    /**
     * Reached through the controller's handleError, whose return value is this method's result.
     */
    abstract public boolean onPlayError(ErrorType errorCode, int extra, String extraMessage);

    /**
     * Reached through the controller's hasPendingRetry.
     */
    abstract public boolean onPlayNext();

    /**
     * Reached through the controller's hasNext.
     */
    abstract public boolean onPlayEnd();

    public PlayViewBase(Context context) {
        super(context);
        init2(context);
    }

    public PlayViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2(context);
    }

    static public IPlayController getGlobalPlayController() {
        return globalPlayController;
    }

    static public SurfaceTexture getGlobalSurfaceTexture() {
        return globalSurfaceTexture;
    }

    /**
     * Builds exactly one of the two video views and adds it at index 0, so the mask added later in
     * attachTo draws above it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init2(Context context) {
        // A Home press releases playback through onHomePressed and turnOff2; watching starts and
        // stops with window attach and detach.
        homeWatcher = new HomeWatcher(context);
        homeWatcher.setOnHomePressedListener(this);

        FrameLayout.LayoutParams playParams = null;
        android.view.View playView = null;
        if (useTextureView()) {
            Log.d(TAG, "init(). We are using TextureView.");
            textureView = new TextureView(context);
            // The listener methods below give the texture to the controller as a Surface and take
            // it back when the texture is destroyed.
            textureView.setSurfaceTextureListener(this);

            playParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            playParams.gravity = Gravity.CENTER;
            playView = textureView;
        } else {
            Log.d(TAG, "init(). We are using SurfaceView.");
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            // Only the SurfaceView path keeps the screen on through its holder.
            surfaceView.getHolder().setKeepScreenOn(true);

            // The surface buffer follows the view's layout size, so the layout params set in
            // applyScaleMode also resize the buffer.
            surfaceView.getHolder().setSizeFromLayout();
            playParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            playParams.gravity = Gravity.CENTER;
            playView = surfaceView;
        }
        this.addView(playView, 0, playParams);
    }

    /**
     * Records the windowed size from the mask before going full screen; once both values are
     * non-zero, later calls keep them. Needs playMask to be set by attachTo.
     */
    private void captureSize() {
        if (viewHeight == 0 || viewWidth == 0) {
            viewHeight = playMask.getHeight();
            viewWidth = playMask.getWidth();
        }
    }

    private void setRootVisibility(int status) {
        if (null != rootView) {
            rootView.setVisibility(status);
        }
    }

    @Override
    public void onHomeLongPressed() {
        Log.d(TAG, "onHomeLongPressed");
    }

    @Override
    public void onHomePressed() {
        Log.d(TAG, "onHomePressed");
        turnOff2();
    }

    /**
     * Creates the controller on first use and returns the same instance after that; turnOff2
     * releases it but keeps this reference.
     */
    public PlayController getPlayController() {
        if (null == playController) {
            playController = new PlayController(getContext()) {
                // Scale mode last given to setRatio, zero meaning none; onPause resets it to zero.
                private int ratio = 0;

                @Override
                public int getRatio() {
                    return ratio;
                }

                @Override
                public boolean handleError(ErrorType errorCode, int extra, String message) {
                    // Clears the static pending flag before handing the error to the subclass.
                    screenOffPending = false;
                    boolean ret = PlayViewBase.this.onPlayError(errorCode, extra, message);
                    return ret;
                }

                @Override
                public boolean hasPendingRetry() {
                    return PlayViewBase.this.onPlayNext();
                }

                @Override
                public boolean hasNext() {
                    screenOffPending = false;
                    return PlayViewBase.this.onPlayEnd();
                }

                @Override
                public void onPrepare(IExtMediaPlayer mp) {
                    super.onPrepare(mp);
                    // Applies a scale mode on prepare only while no windowed size is recorded; in
                    // windowed mode applyScaleMode then records this view's current size.
                    if (viewWidth == 0 || viewHeight == 0) {
                        applyScaleMode(getRatio());
                    }
                }

                @Override
                public void onPause(IExtMediaPlayer mp) {
                    super.onPause(mp);
                    ratio = 0;
                }

                @Override
                public void onVideoSizeChanged(IExtMediaPlayer mp, int width, int height) {
                    super.onVideoSizeChanged(mp, width, height);
                    // Becomes 3 whenever width / height is above zero: 1280x720 gives 1.78 and
                    // mode 3, while a zero width, or both sizes zero (NaN), leaves mode 0.
                    int scaleMode = 0;
                    if (1.0f * width / height > 0) {
                        scaleMode = 3;
                    }
                    pendingScaleMode = scaleMode;
                    aspectRatio = 1.0f * width / height;
                    // The ratio field carries the last explicit scale mode. When it differs from
                    // the mode derived from the video size, that stored mode is pushed to the
                    // superclass and the derived mode is applied.
                    if (getRatio() != scaleMode) {
                        super.setRatio(ratio);
                        applyScaleMode(scaleMode);
                    }
                }

                @Override
                public void setRatio(int newRatio) {
                    super.setRatio(newRatio);

                    // The ratio is a scale mode. Zero means no explicit mode, so the mode derived
                    // from the last video size change is used instead.
                    int scaleMode = newRatio;
                    if (0 == scaleMode) {
                        scaleMode = pendingScaleMode;
                    }

                    // Keeps the raw value, zero included, so getRatio later returns the explicit
                    // mode rather than the pending one.
                    ratio = newRatio;
                    applyScaleMode(scaleMode);
                }
            };

            // Added once, because the controller is built only once.
            playController.addPlayObserver(new PlayLogBase("EmbededPlayLog"));
        }
        return playController;
    }

    public PlayMaskBase getPlayMask() {
        return playMask;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow()");
        // Home-key watching is active only while this view is attached to a window.
        homeWatcher.startWatch();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        homeWatcher.stopWatch();
        super.onDetachedFromWindow();
        // Detaching resets the engine like an Activity pause; the controller is kept globally only
        // under the same conditions as there.
        turnScreenOff2();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        // The controller plays into a Surface built on the texture, and the texture is kept in
        // both the instance and the static field.
        Surface streamFromSurfaceTexture = new Surface(surface);

        getPlayController().setSurface(streamFromSurfaceTexture);
        textureSurface = surface;
        globalSurfaceTexture = surface;
        // The view stays hidden until media info arrives (startPlay) or playback resumes (resume,
        // turnScreenOn2); once the info has come first, it stays shown.
        setVisibility(getPlayController().getPlayInfo() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed, " + (globalSurfaceTexture == null));
        // Detaches the controller from the Surface before the texture goes away.
        getPlayController().setSurface(null);
        globalSurfaceTexture = null;

        // True lets TextureView release the texture itself; false, while the texture is still kept
        // here, leaves it unreleased.
        return textureSurface == null ? true : false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Stops playback and then releases it.
     */
    public void onActivityDestroy(Activity activity) {
        getPlayController().stop();

        turnOff2();
    }

    public void onActivityResume(Activity activity, IPlayInfo info) {
        // Resumes on the kept texture only on the TextureView path and while a texture is still
        // alive; otherwise playback starts again from the play info.
        if (canTurnScreenOff() && null != globalSurfaceTexture) {
            Log.d(TAG, "turnScreenOn onActivityResume");
            turnScreenOn2();
        } else {
            startPlay(info);
        }
    }

    public void onActivityPause(Activity activity) {
        String strTurnOffLog = "turnOff onActivityPause";
        // A finishing Activity always gets the full release, even where the screen-off path is
        // possible.
        if (activity.isFinishing()) {
            strTurnOffLog += " isFinishing==true";

        } else if (canTurnScreenOff()) {
            Log.d(TAG, "turnScreenOff " + "onActivityPause");
            turnScreenOff2();
            // Returns so the screen-off path skips the full release below.
            return;
        }

        Log.d(TAG, strTurnOffLog);
        turnOff2();
    }

    /**
     * Returns true when a paused controller is simply restarted, and false when the media info
     * must first be fetched asynchronously.
     */
    public boolean startPlay(IPlayInfo playInfo) {
        if (getPlayController().isPaused()) {
            getPlayController().prepareAndPlay(true);
            return true;
        } else {
            // 设置fetch回调接口
            playInfo.prepare(new IPlayInfo.IPlayInfoCallback() {
                @Override
                public void onResult(IPlayInfo playInfo, boolean isSucceed, ErrorType errorCode,
                        String errorMessage) {
                    // Start the video after getting the media info
                    if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                        Log.i(TAG, " onPlayDataFetched activity is finishing()...");
                        return;
                    }
                    // A failed fetch changes nothing here; on success the view is shown and the
                    // info is handed to the controller.
                    if (isSucceed && null != playInfo) {
                        setVisibility(View.VISIBLE);
                        getPlayController().setPlayInfo(playInfo, false);
                    }
                }
            }, true);
            return false;
        }
    }

    /**
     * Sets only the flag, without the layout, focus or mask changes that toggleFullScreen makes.
     */
    public void setFullScreen(boolean isFullScr) {
        isFullScreen = isFullScr;
    }

    public void setOnToggleFullScreenListener(OnToggleFullScreenListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged");
        int heightSurface = getPlayController().getVideoHeight();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        // Same visibility rule as the TextureView path: shown only once play info exists.
        getPlayController().setDisplay(holder);
        setVisibility(getPlayController().getPlayInfo() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        getPlayController().setDisplay(null);
    }

    // 窗口模式下让播放视图跟随锚点视图的位置和大小
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Does nothing once this view has no parent, as after removeFromHost.
            if (null == getParent()) return;

            if (!isFullScreen) {
                // Assumes FrameLayout params, which holds while this view sits in the content
                // FrameLayout where attachTo adds it.
                FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                int[] anchorLocation = new int[2];
                anchorView.getLocationInWindow(anchorLocation);
                // Params already following the anchor are not set again, which would lay the window
                // out again on every pass.
                if (layoutParams.leftMargin == anchorLocation[0] && layoutParams.topMargin == anchorLocation[1]
                        && layoutParams.width == anchorView.getMeasuredWidth()
                        && layoutParams.height == anchorView.getMeasuredHeight()) return;
                layoutParams.leftMargin = anchorLocation[0];
                layoutParams.topMargin = anchorLocation[1];
                layoutParams.width = anchorView.getMeasuredWidth();
                layoutParams.height = anchorView.getMeasuredHeight();
                setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Package-private full-screen flag read by the layout listener, applyScaleMode and
     * toggleFullScreen.
     */
    boolean isFullScreen;
    private OnToggleFullScreenListener fullScreenListener;

    public void removeFromHost() {
        // removeOnGlobalLayoutListener exists only from API 16, hence the version check.
        if (null != anchorView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        anchorView = null;
        // Shows the root view again only if full screen had hidden it.
        if (isFullScreen) {
            setRootVisibility(View.VISIBLE);
        }
        isFullScreen = false;
        if (null != activity) {
            FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
            root.removeView(PlayViewBase.this);
        }
        // The mask is removed and its children destroyed; attachTo creates a new mask on the next
        // attach.
        if (null != playMask) {
            removeView(playMask);
            playMask.destroyChildren();
        }
    }

    public void attachTo(View anchor, Activity anActivity) {
        // A view already following an anchor is first fully detached, so a listener and mask are
        // never left behind from the old anchor.
        if (null != this.anchorView) {
            removeFromHost();
        }

        anchorView = anchor;
        activity = anActivity;

        // With a null anchor the activity is still stored, but no listener, placement or mask is
        // set up.
        if (null == anchorView) {
            return;
        } else {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            if (null != anActivity) {
                FrameLayout root = (FrameLayout) anActivity.findViewById(android.R.id.content);

                // Uses the anchor's measured size; if it has not been measured yet, both are 0
                // until the layout listener copies the real size on the next layout pass.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight());
                int[] anchorLocation = new int[2];
                anchorView.getLocationInWindow(anchorLocation);
                layoutParams.leftMargin = anchorLocation[0];
                layoutParams.topMargin = anchorLocation[1];

                // Added only if the content view lacks a view with this view's id, and at the last
                // index so it draws above the other content children.
                if (root.findViewById(getId()) == null) {
                    android.util.Log.d("PlayViewBase", "this is null");
                    int index = root.getChildCount();
                    root.addView(PlayViewBase.this, index, layoutParams);
                    // id is a child index; the last child whose id is viewIdFirst becomes the root
                    // view that full screen hides.
                    for (int id = 0; id < root.getChildCount(); id++) {
                        if (root.getChildAt(id).getId() == R.id.viewIdFirst) {
                            rootView = (FrameLayout) root.getChildAt(id);
                        }
                    }
                }
            }
        }

        // A new mask on each attach, added after the video view so it covers it at full size.
        playMask = createPlayMask();

        if (null != playMask) {
            addView(playMask.attach(getPlayController(), null), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * TextureView is used on Android 4.4 and above unless a fixed surface
     * was requested.
     * 
     * @return Whether the video view should use TextureView as PlayView vs.
     *         SurfaceView
     */
    public boolean useTextureView() {
        return (!fixedSurface) && (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT);
    }

    /**
     * It can turn off screen when Android version >= 4.4
     * 
     * @return Whether the videoview should turn off screen when Activity is
     *         onPause()
     */
    public boolean canTurnScreenOff() {
        // Same test as useTextureView, so the screen-off paths apply only when a TextureView is in
        // use.
        return (!fixedSurface) && (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT);
    }

    /**
     * 在全屏和窗口播放之间切换
     * 
     * @return 为true时，表示是全屏状态; false为窗口播放
     */
    public boolean toggleFullScreen() {
        // Without an anchor there is no window position to return to, so full screen is refused.
        if (null == anchorView) {
            return false;
        }

        android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
        if (isFullScreen) {
            // Restore from fullscreen
            int[] anchorLocation = new int[2];
            anchorView.getLocationInWindow(anchorLocation);
            layoutParams.leftMargin = anchorLocation[0];
            layoutParams.topMargin = anchorLocation[1];
            layoutParams.width = anchorView.getMeasuredWidth();
            layoutParams.height = anchorView.getMeasuredHeight();
            // Leaving full screen starts playback whenever it is not playing, paused video
            // included.
            if (!getPlayController().isPlaying()) {
                getPlayController().prepareAndPlay(true);
            }
            isFullScreen = false;
        } else {
            // Play view fullscreen
            captureSize();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            // Entering full screen starts playback only if it is neither playing nor paused, so a
            // paused video stays paused.
            if (!getPlayController().isPlaying() && !getPlayController().isPaused()) {
                getPlayController().prepareAndPlay(true);
            }
            isFullScreen = true;
        }
        setLayoutParams(layoutParams);
        // getRatio returns the stored scale mode, so the same mode is reapplied against the new
        // bounds.
        applyScaleMode(getPlayController().getRatio());

        // In full screen this view takes focus and the root view is hidden; in windowed mode both
        // are undone.
        if (isFullScreen) {
            setFocusable(true);
            requestFocus();
            setRootVisibility(View.GONE);
        } else {
            clearFocus();
            setFocusable(false);
            setRootVisibility(View.VISIBLE);
        }
        // Copied to a final local so the posted Runnable sees the state of this toggle.
        final boolean fullScreen = isFullScreen;
        Runnable postMaskType = new Runnable() {

            @Override
            public void run() {
                playMask.setMaskType(fullScreen ? IPlayMask.MaskType.MASK_TYPE_FULLSCREEN : IPlayMask.MaskType.MASK_TYPE_WINDOW);
            }
        };

        // Posted so the mask type changes on a later pass of the main thread's message queue
        // rather than inside this call.
        postDelayed(postMaskType, 1);

        // The listener is told last, after layout, scale and focus have been updated.
        if (null != fullScreenListener) {
            fullScreenListener.onToggleFullScreen(isFullScreen);
        }
        return isFullScreen;
    }

    public void pause2() {
        getPlayController().pause();
    }

    public void resume() {
        setVisibility(View.VISIBLE);
        getPlayController().start();
    }

    public void turnOff2() {
        Log.d(TAG, "turnOff()");
        // Full release: controller, mask children and the static controller are cleared, and
        // textureSurface becomes null so a later texture destroy returns true.
        getPlayController().release();
        if (null != playMask) {
            playMask.destroyChildren();
        }
        globalPlayController = null;
        textureSurface = null;
        screenOffPending = false;
    }

    public void turnScreenOff2() {
        // The engine is reset every time; the controller is kept globally only when the flag is
        // set and the TextureView path is in use.
        getPlayController().resetEngine();
        if (screenOffPending && canTurnScreenOff()) {
            Log.d(TAG, "turnScreenOff()");
            globalPlayController = getPlayController();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void turnScreenOn2() {
        // Always shows the view and restarts playback; the global controller is cleared only when
        // the flag is set and a texture is held.
        setVisibility(View.VISIBLE);
        getPlayController().prepareAndPlay(true);
        if (screenOffPending && canTurnScreenOff() && null != textureSurface) {
            Log.d(TAG, "turnScreenOn()");
            globalPlayController = null;
        }
    }

    /**
     * 在切换到窗口全屏或者全屏窗口时，同时改变视频的大小
     * 
     * @param scaleMode
     *            ScaleMode
     */
    protected void applyScaleMode(int scaleMode) {
        if (null == getPlayController()) return;

        // Video size from the controller; zero while it is unknown, which the default case
        // handles.
        float height = 1.0f * getPlayController().getVideoHeight();
        float width = 1.0f * getPlayController().getVideoWidth();

        // The context must be an Activity; full screen sizes against the display, windowed mode
        // against the recorded size.
        int screenWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
        int destWidth = 0;
        int destHeight = 0;

        if (!isFullScreen) {
            screenWidth = viewWidth;
            screenHeight = viewHeight;
            // When no windowed size has been captured yet, this view's current size, which the
            // mask fills when there is one, is used and remembered.
            if (0 == screenWidth || 0 == screenHeight) {
                screenWidth = getWidth();
                screenHeight = getHeight();
                viewWidth  = screenWidth;
                viewHeight = screenHeight;
            }
        }
        switch (scaleMode) {
        case 1:
            // 高度为宽度除以1.331
            destWidth = screenWidth;
            // Example: a width of 1080 gives 1080 / 1.331 = 811.4, cast to 811.
            destHeight = (int) ((float) screenWidth / 1.331f);
            break;
        case 3:
            // 适应屏幕大小
            if (aspectRatio < 1.0f * screenWidth / screenHeight) {
                destWidth = (int) (screenHeight * aspectRatio);
                destHeight = screenHeight;
            } else {
                destWidth = screenWidth;
                destHeight = (int) (screenWidth / aspectRatio);
            }
            break;
        case 2:
            // 高度为宽度的16分之9
            destWidth = screenWidth;
            // Example: 1080 * 9 / 16 = 607.5, cast to 607.
            destHeight = (int) ((float) screenWidth * 9 / 16);
            break;
        default:
            // The video size is unknown, so the bounds are filled.
            if (0 == height || 0 == width) {
                destWidth = screenWidth;
                destHeight = screenHeight;
            } else {
                destHeight = screenHeight;
                // Height fills the bounds and width follows the video's ratio, without clamping:
                // 640x480 in 1920x1080 gives 1440x1080.
                destWidth = (int) (screenHeight / height * width);
            }
            break;
        }

        // init2 creates only one of the two views, so this picks whichever exists; its CENTER
        // gravity keeps the resized video centered in this frame.
        View playView = (null == this.textureView) ? this.surfaceView : this.textureView;

        ViewGroup.LayoutParams lp = playView.getLayoutParams();
        lp.width = destWidth;
        lp.height = destHeight;
        View tmpView = (null == this.surfaceView) ? this.textureView : this.surfaceView;
        // The modified params are set again so the new size triggers a new layout.
        tmpView.setLayoutParams(lp);
    }
}
