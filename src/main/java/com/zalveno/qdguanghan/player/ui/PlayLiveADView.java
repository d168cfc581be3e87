/*
 * Bottom advert banner for live playback. It fetches advertising data through GetADs at
 * construction and loads the image for its advert entry with Glide. scheduleShow requests the
 * banner 500 ms later; once shown, it hides itself after 90 s, and a repeated show while visible
 * restarts that countdown. It handles no keys and is not focusable.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveADView extends PlayMaskChildBase {

    private ImageView adImage;
    /**
     * Receives the GetADs result; on success it loads the advert image into adImage, and failures
     * are only logged.
     */
    private AppBaseHandler protocolHandler;

    private Runnable hideTask = this::hideAdTimeout;

    private Runnable showTask = this::showAd;

    public PlayLiveADView(Context context) {
        super(context);
        protocolHandler = new AppBaseHandler(new IAppBaseCallback() {
            @Override
            public void onProtocolSucceed(IProtocol protocol) {
                Log.d("DBG", "PlayLiveADView() onProtocolSucceed()...");
                final GetADsData data = (GetADsData) protocol.getModel();
                if (data != null) {
                    // Missing data, a missing entry or an empty image URL leaves the image empty
                    // without an error.
                    GetADsData.Content content = data.getAdContent("57");
                    Log.d("DBG", "PlayLiveADView() onProtocolSucceed() content: " + content);
                    if (content != null) {
                        String imageUrl = content.getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            Glide.with(getContext()).load(imageUrl).into(adImage);
                        }
                    }
                }
            }

            @Override
            public void onHttpFailed(IProtocol protocol) {
                Log.d("DBG", "PlayLiveADView() onHttpFailed()...");
            }

            @Override
            public void onProtocolFailed(IProtocol protocol) {
                Log.d("DBG", "PlayLiveADView() onProtocolFailed()...");
            }

        });
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_play_live_ad_view, this);
        // Not focusable, so the banner never takes key focus from the player.
        setFocusable(false);
        setFocusableInTouchMode(false);
        GetADs getADs = new GetADs(getContext(), Config.getInstance());
        // The advert request is issued once per instance, during construction.
        getADs.execute(protocolHandler);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adImage = (ImageView) findViewById(R.id.play_live_ad_image_view);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void hideAdTimeout() {
        getPlayMask().hideChild(getId());
    }

    private void showAd() {
        // Showing again while already visible only restarts the auto-hide.
        if (getVisibility() != View.VISIBLE) {
            getPlayMask().showChild(getId());
        } else {
            removeCallbacks(hideTask);
            postDelayed(hideTask, 90 * 1000);
        }
    }

    private void hideAdNow() {
        getPlayMask().hideChild(getId());
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        return false;
    }

    /**
     * Cancels a pending auto-hide and shows after 500 ms; a second call before then adds another
     * delayed show, which showAd turns into a countdown restart.
     */
    public void scheduleShow() {
        removeCallbacks(hideTask);
        postDelayed(showTask, 500);
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        return false;
    }

    @Override
    public void onShow() {
        // Starts the 90 s auto-hide; onHide removes it.
        postDelayed(hideTask, 90 * 1000);
    }

    @Override
    public void onBufferingChanged(IExtMediaPlayer mp, boolean isBuffering) {
        super.onBufferingChanged(mp, isBuffering);
    }

    @Override
    public void onHide() {
        removeCallbacks(hideTask);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean isShowByKey() {
        return false;
    }

    @Override
    public void onReset() {
        super.onReset();
        // Posted, so the hide runs later on the view's handler rather than inside the reset call.
        post(this::hideAdNow);
    }

    @Override
    public void onResume(IExtMediaPlayer mp) {
        super.onResume(mp);
    }
}
