/*
 * Base activity for a full-screen player. onCreate inflates the layout, puts the subclass's mask
 * over viewIdFirst, binds the SurfaceView viewIdSecond as the display, registers the network and
 * screen-off/shutdown receivers, and loads play info from the intent. A lazily built
 * PlayController subclass sends errors, locking and live checks to abstract hooks, resizes the
 * video view when the size or ratio changes, and finishes the activity when it is released. Keys
 * pass first through the play-info checks, then through the mask children and the play/pause
 * toggle, then through back handling. The networkConnected flag, set by the receiver, decides
 * whether a media fault is reported as a network error.
 */
package com.zalveno.playerbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalveno.appbase.activity.ActivityBase;
import com.zalveno.playerbase.utils.Log;

public abstract class PlayActivityBase extends ActivityBase implements SurfaceHolder.Callback
{

    /**
     * Width divided by height of the current video, set on each size change and read by crop
     * layout 3; it is 0 until the first size event arrives.
     */
    private float m_fAspectRatio;
    private PlayMaskBase mask;
    private PlayController controller;
    /**
     * The ratio derived from the last video size: 3 when width divided by height is positive,
     * otherwise 0.
     */
    private int displayRatio = 0;
    /**
     * Written by networkReceiver and read by the controller's onError and onInfo. It starts as
     * true, so errors before the first connectivity broadcast count as media errors.
     */
    boolean networkConnected = true;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int i;

            // Cleared first, so it stays false when there is no ConnectivityManager, no network
            // list or no CONNECTED entry; one connected network is enough to set it back to true.
            PlayActivityBase.this.networkConnected = false;
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                final NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null)
                {
                    for (i = 0; i < info.length; i++)
                    {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            PlayActivityBase.this.networkConnected = true;
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen off and shutdown both end playback. The controller's release override also
            // finishes the activity.
            getPlayController().release();
        }
    };

    private void  releaseMask()
    {
        // Runs in onDestroy after both receivers are unregistered and before super.onDestroy.
        mask.destroyChildren();
    }


    private void setupView()
    {
        // getPlayMask must not return null. Its view fills viewIdFirst, and the getController call
        // below creates the controller on first use.
        mask = getPlayMask();

        FrameLayout maskView = (FrameLayout) findViewById(R.id.viewIdFirst);
        maskView.addView(mask.attach(getPlayController(), null),
                         new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.MATCH_PARENT));

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupSurface();
    }

    private void registerNetworkReceiver()
    {
        final IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onCreate and unregistered in onDestroy. unregisterReceiver throws for a
        // receiver that is not registered, so the two calls must stay paired.
        registerReceiver(networkReceiver, networkIntentFilter);
    }

    private void registerShutdownReceiver()
    {
        final IntentFilter shutdownIntentFilter = new IntentFilter();
        shutdownIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        shutdownIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, shutdownIntentFilter);
    }

    private void unregisterShutdownReceiver()
    {
        unregisterReceiver(shutdownReceiver);
    }

    private void unregisterNetworkReceiver()
    {
        unregisterReceiver(networkReceiver);
    }

    protected int getLayoutId()
    {
        return R.layout.layoutPlayer;
    }

    /**
     * Builds the controller on the first call and returns the same instance afterwards, which is
     * why the log observer is added only once. The anonymous subclass maps handleError to
     * onPlayError, hasPendingRetry to isPlaybackLocked and hasNext to isLiveStream.
     */
    public IPlayController getPlayController()
    {
        if (controller == null)
        {
            controller = new PlayController(this)
            {
                // The ratio the user last chose, with 0 meaning original; onPause puts it back to
                // 0.
                int ratio = 0;

                @Override
                public boolean handleError(ErrorType type, int code, String msg)
                {
                    return onPlayError(type, code, msg);
                }

                @Override
                public boolean hasPendingRetry()
                {
                    return isPlaybackLocked();
                }

                @Override
                public boolean hasNext()
                {
                    return isLiveStream();
                }

                @Override
                public int getRatio()
                {
                    return ratio;
                }

                @Override
                public void setRatio(int newRatio)
                {
                    super.setRatio(newRatio);
                    // 0 means the original ratio, laid out with the ratio derived from the video size
                    int layoutRatio = newRatio == 0 ? displayRatio : newRatio;
                    ratio = newRatio;
                    updateDisplayLayout(layoutRatio);
                }

                @Override
                public void onPause(IExtMediaPlayer mp)
                {
                    super.onPause(mp);
                    ratio = 0;
                }

                @Override
                public void prepareAndPlay(boolean retry)
                {
                    // A first play (not a retry) with a play info present gives the mask the play
                    // info, so it adds that info's own children.
                    if (!retry && getPlayInfo() != null)
                    {
                        mask.attach(this, getPlayInfo());
                    }
                    super.prepareAndPlay(retry);
                }

                @Override
                public boolean onError(IExtMediaPlayer mp, int what, int extra)
                {
                    if (super.onError(mp, what, extra))
                    {
                        return true;
                    }

                    // Only MEDIA_ERROR_UNKNOWN is handled here. If the hook handles it, the method
                    // returns false. If not, the controller is released, which finishes the
                    // activity, and the method returns true.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                    {
                        if (handleError(networkConnected ? ErrorType.MEDIA_ERROR : ErrorType.NETWORK_ERROR,
                                        what,
                                        ""))
                        {
                            return false;
                        }
                        else
                        {
                            this.release();
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onVideoSizeChanged(IExtMediaPlayer mp, int width, int height)
                {
                    super.onVideoSizeChanged(mp, width, height);
                    int ratio = 0;
                    // Example: 1280×720 gives about 1.78 and ratio 3. A zero height with a
                    // positive width gives infinity, which also gives 3. 0×0 gives NaN, which
                    // fails the test, so the ratio stays 0.
                    float aspectRatio = (float) width / (float) height;
                    if (aspectRatio > 0.0f)
                    {
                        ratio = 3;
                    }

                    displayRatio = ratio;
                    m_fAspectRatio = aspectRatio;

                    // Compares the user's ratio with the derived one. When they differ, super
                    // receives the user's ratio, while the view is laid out with the derived
                    // ratio.
                    boolean isLayoutChanged = !(getRatio() == ratio);
                    if (isLayoutChanged)
                    {
                        super.setRatio(this.ratio);
                        updateDisplayLayout(ratio);
                    }
                }

                @Override
                public boolean onInfo(IExtMediaPlayer mp, int what, int extra)
                {
                    if (super.onInfo(mp, what, extra))
                    {
                        return true;
                    }

                    // A buffering start while no network is connected is reported as
                    // NETWORK_ERROR. If the hook does not handle it, the controller is released,
                    // which finishes the activity, and the event counts as consumed.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                    {
                        if (!networkConnected)
                        {
                            if (!handleError(ErrorType.NETWORK_ERROR, what, ""))
                            {
                                this.release();
                                return true;
                            }
                        }
                    }

                    return false;
                }


                @Override
                public void release()
                {
                    super.release();
                    // finish runs when the activity is not finishing yet, or on API 17 and later
                    // while it is not yet destroyed. overridePendingTransition(0, 0) then removes
                    // the exit animation.
                    if (!PlayActivityBase.this.isFinishing() ||
                        (Build.VERSION.SDK_INT >= 17 &&
                         !PlayActivityBase.this.isDestroyed()))
                    {
                        PlayActivityBase.this.finish();
                    }
                    PlayActivityBase.this.overridePendingTransition(0, 0);
                }
            };

            // Every event the controller sends also reaches PlayLogBase.
            controller.addPlayObserver(new PlayLogBase("PlayLog"));
        }
        return controller;
    }

    public PlayMaskBase getMask()
    {
        return mask;
    }

    public abstract boolean isBackHandled();

    public abstract PlayMaskBase getPlayMask();

    public abstract boolean onPlayError(ErrorType type, int what, String extra);

    /**
     * 为true时不响应播放/暂停按键
     */
    public abstract boolean isPlaybackLocked();

    public abstract boolean isLiveStream();

    protected void loadPlayInfo(Intent intent)
    {
        // getPlayInfoFactory must not return null; the same path runs again for each new intent.
        PlayInfoFactoryBase factory = getPlayInfoFactory();
        IPlayInfo playInfo = factory.createPlayInfo(this, intent);
        // Not a retry, so the mask gets the play info before playback starts.
        getPlayController().setPlayInfo(playInfo, false);
    }


    public abstract PlayInfoFactoryBase getPlayInfoFactory();

    protected boolean shouldReleaseOnDestroy()
    {
        return true;
    }

    protected void setupSurface()
    {
        // The activity registers as the holder callback, so surfaceCreated and surfaceDestroyed
        // attach the display to the controller and detach it again.
        SurfaceView view = (SurfaceView) findViewById(R.id.viewIdSecond);
        view.getHolder().setKeepScreenOn(true);
        view.getHolder().setSizeFromLayout();
        view.getHolder().addCallback(this);
    }

    protected boolean shouldReleaseOnLeave()
    {
        return true;
    }

    /**
     * Sizes viewIdSecond from the display size. Ratio 1 sets the height for 4:3, 2 sets it for
     * 16:9, 3 stretches one side by the video aspect, and 0 or any other value scales the width to
     * the display height by the video's own aspect.
     */
    protected void updateDisplayLayout(int ratio)
    {
        if (getPlayController() != null)
        {
            float videoHeight = (getPlayController().getVideoHeight()) * 1.0f;
            float videoWidth = (getPlayController().getVideoWidth()) * 1.0f;
            final View video = findViewById(R.id.viewIdSecond);
            ViewGroup.LayoutParams fullscreenLayoutParams = video.getLayoutParams();
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            int displayWidth = size.x;
            int displayHeigth = size.y;
            Log.debug("PlayActivityBase", "updateDisplayViewLayoutParams ratio:" + ratio);
            switch (ratio)
            {
                case 1: // 4:3
                {
                    Log.debug("PlayActivityBase", "updateDisplayViewLayoutParams ratio 4-3");
                    // Example: a width of 1920 gives a height of 1442.
                    displayHeigth = (int) (displayWidth / 1.331f);
                    break;
                }
                case 2: // 16:9
                {
                    // Example: a width of 1920 gives a height of 1080.
                    displayHeigth = (int) (displayWidth * 9.0f / 16.0f);
                    break;
                }
                case 3: // 裁边
                {
                    // Example on a 1920×1080 display: a 4:3 video (1.33) gets width 1440. A
                    // portrait video at 0.5625 keeps width 1920 and gets height 3413.
                    if (m_fAspectRatio > 1.0f)
                    {
                        displayWidth = (int) (displayHeigth * m_fAspectRatio);
                    }
                    else
                    {
                        displayHeigth = (int) (displayWidth / m_fAspectRatio);
                    }
                    break;
                }
                case 0: // 原始比例
                default:
                    if (videoWidth != 0.0f && videoHeight != 0.0f)
                    {
                        // Example: on a 1920×1080 display, a 1280×720 video gives 1080 / 720 ×
                        // 1280 = 1920. While the video size is unknown, the full display size is
                        // kept.
                        displayWidth = (int) ((displayHeigth / videoHeight) * videoWidth);
                    }
                    break;
            }

            Log.debug("PlayActivityBase", "display width:" + displayWidth + " height:" + displayHeigth);
            // A computed dimension of 0 falls back to the video's own dimension.
            fullscreenLayoutParams.width = (displayWidth == 0) ? (int) videoWidth : displayWidth;
            fullscreenLayoutParams.height = (displayHeigth == 0) ? (int) videoHeight : displayHeigth;

            video.setLayoutParams(fullscreenLayoutParams);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout has to be set before setupView, because setupView finds the mask container
        // and the surface by id.
        setContentView(getLayoutId());
        setupView();

        registerNetworkReceiver();
        registerShutdownReceiver();
        loadPlayInfo(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // Releasing before the receivers are unregistered and the mask is torn down means no
        // broadcast or mask child acts on a dead controller.
        if (shouldReleaseOnDestroy())
        {
            getPlayController().release();
        }
        unregisterShutdownReceiver();
        unregisterNetworkReceiver();
        releaseMask();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        // When the play info is not seekable and rejects the key, the listed navigation and media
        // keys get only the default handling and skip the mask and the play/pause toggle. Other
        // keys continue below.
        if (playInfo != null && !playInfo.isSeekable() && !playInfo.isPositionValid(event.getKeyCode()))
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }

        // This block runs only for volume keys, or for any key while the controller reports that
        // it is playing.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ||
            getPlayController().isPlaying())
        {
            // A key that shows a mask child is consumed by that child.
            if (mask != null && mask.routeKeyToShowChildren(event))
            {
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_BUTTON_A)
            {
                // The key is consumed even while playback is locked, so it never reaches the
                // default handling.
                if (!isPlaybackLocked())
                {
                    if (getPlayController().isPaused())
                    {
                        getPlayController().start();
                    }
                    else
                    {
                        getPlayController().pause();
                    }

                }
                return true;
            }
        }

        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // Back is always consumed. Unless the subclass handles it, release also finishes the
            // activity through the controller override.
            if (!isBackHandled())
                getPlayController().release();
            return true;
        }
        boolean result = super.onKeyDown(keyCode, event);
        // Only keys that the default handling ignores reach the mask children.
        if (!result && mask != null && mask.routeKeyToChildren(event))
        {
            Log.debug("PlayActivityBase", "PlayLiveExtra...");
            result = true;

        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent replaces the play info as a first play, so the mask receives the new info's
        // children.
        loadPlayInfo(intent);
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

        // By default, leaving through the home key releases the controller, and that release also
        // finishes the activity.
        if (shouldReleaseOnLeave())
        {
            getPlayController().release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.debug("PlayActivityBase", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.debug("PlayActivityBase", "surfaceCreated");
        // Playback renders only after this hands the holder to the controller.
        getPlayController().setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.debug("PlayActivityBase", "surfaceDestroyed");
        // Detaches the display before the surface goes away.
        getPlayController().setDisplay(null);
    }

}
