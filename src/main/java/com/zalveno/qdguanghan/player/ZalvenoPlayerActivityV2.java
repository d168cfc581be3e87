/*
 * Player activity that renders on a TextureView and can attach to a globally shared player and
 * surface texture instead of starting its own. If PlayViewBase holds a global surface texture at
 * onCreate, surfaceReused is set, and setupSurface hands that texture to the view. loadPlayInfo
 * registers this activity as an observer and attaches the mask to the controller; when the surface
 * is reused, it also replays the buffering, prepare and resume callbacks to the mask children.
 * Otherwise playback begins in onSurfaceTextureAvailable, which gives the controller a Surface
 * before the base class loads the intent. The controller stops in onPause, the observer is removed
 * in onStop, and a player pause finishes the activity.
 */
package com.zalveno.qdguanghan.player;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.utils.TongJi;

public class ZalvenoPlayerActivityV2 extends ZalvenoPlayerActivity implements TextureView.SurfaceTextureListener, IPlayObserver {

    private FrameLayout rootLayout;
    private TextureView textureView;
    /**
     * Fixed in onCreate; decides whether onSurfaceTextureAvailable starts playback or leaves the
     * running player alone.
     */
    private boolean surfaceReused = false;

    @Override
    public void onStart(IExtMediaPlayer player) {

    }

    @Override
    protected void unregisterPlayObserver() {

    }

    /**
     * The texture view is removed from the root layout first, and finish is skipped if the
     * activity is already finishing.
     */
    @Override
    protected void exitPlayer() {
        rootLayout.removeView(textureView);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player_v2;
    }

    /**
     * The global controller is preferred, so when one exists this activity drives the same player
     * as the shared PlayViewBase.
     */
    @Override
    public IPlayController getPlayController() {
        return (PlayViewBase.getGlobalPlayController() != null) ? PlayViewBase.getGlobalPlayController()
                : super.getPlayController();
    }

    @Override
    public void onPlaying(IExtMediaPlayer player) {

    }

    @Override
    public void onInfoChanged(Object data) {

    }

    /**
     * Registers this activity as an observer, so a pause reported by the player reaches onPause
     * and finishes the activity. The children receive a null player because the controller is
     * already running.
     */
    @Override
    protected void loadPlayInfo(Intent intent) {
        IPlayController playController = getPlayController();
        playController.addPlayObserver(this);
        getPlayMask().attach(playController, playController.getPlayInfo());
        if (surfaceReused) {
            // the player is already running on the shared surface, so bring the mask children up to date
            for (PlayMaskChildBase pmc : getPlayMask().getMaskChildrenCommon()) {
                pmc.onBufferingChanged(null, false);
                pmc.onPrepare(null);
                pmc.onResume(null);
            }
            for (PlayMaskChildBase pmc : getPlayMask().getMaskChildrenParticular()) {
                pmc.onBufferingChanged(null, false);
                pmc.onPrepare(null);
                pmc.onResume(null);
            }
        }
    }

    @Override
    public void onPlayerEvent(int what, int total, int buffer) {
    }

    @Override
    protected void setupSurface() {
        rootLayout = (FrameLayout) findViewById(R.id.root);
        textureView = (TextureView) findViewById(R.id.surfaceView);
        // Below API 16 no listener is installed, so playback is never started from
        // onSurfaceTextureAvailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Log.warn("DuoleboPlayerActivityV2", "Minimum Version to support TextureView is JELLY BEAN(16). Current is " + Build.VERSION.SDK_INT);
            return;
        }
        textureView.setSurfaceTextureListener(this);
        // Puts the shared texture back into the view, so the running player's frames appear
        // without creating a new surface.
        if(PlayViewBase.getGlobalSurfaceTexture()!=null) {
            textureView.setSurfaceTexture(PlayViewBase.getGlobalSurfaceTexture());
        }
    }

    @Override
    public void onStop(IExtMediaPlayer player, int what) {

    }

    @Override
    public void onProgress(IExtMediaPlayer player, int focusChange) {

    }

    @Override
    protected boolean shouldReleaseOnDestroy() {
        return false;
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer player, boolean isPreparing) {

    }

    @Override
    public void onPrepare(IExtMediaPlayer player) {

    }

    /**
     * A pause reported by the player ends the activity unless it is already finishing.
     */
    @Override
    public void onPause(IExtMediaPlayer player) {
        if(!isFinishing()){
            finish();
        }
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

    /**
     * A global texture present at creation marks the surface as reused for this activity's whole
     * lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(PlayViewBase.getGlobalSurfaceTexture()!=null) {
            surfaceReused = true;
        }
    }

    /**
     * Stops the controller, which may be the shared global one, whenever the activity leaves the
     * foreground, and records the pause for statistics.
     */
    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, "DuoleboPlayerActivityV2");
        IPlayController playController = getPlayController();
        playController.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "DuoleboPlayerActivityV2");
    }

    /**
     * Removes the observer that loadPlayInfo registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        IPlayController playController = getPlayController();
        playController.removePlayObserver(this);
    }

    /**
     * First-time path only: the new texture is wrapped in a Surface and given to the controller
     * before the base loadPlayInfo loads the intent. A reused surface skips both steps.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.info("DuoleboPlayerActivityV2", "onSurfaceTextureAvailable");
        if(!surfaceReused) {
            Surface _surface = new Surface(surface);
            IPlayController playController = getPlayController();
            playController.setSurface(_surface);
            super.loadPlayInfo(getIntent());
        }
    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture, so the texture
     * outlives this view.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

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

    /**
     * Left empty; the observer is registered in loadPlayInfo instead.
     */
    @Override
    protected void registerPlayObserver() {
    }
}
