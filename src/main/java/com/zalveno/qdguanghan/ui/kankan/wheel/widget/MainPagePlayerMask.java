/*
 * Sets up the small-screen player overlay. initCommonChildren fills the base mask's child list in
 * a fixed order: loading, prompt, volume, seek bar, menu, recommend list and number keyboard. It
 * then shows the loading child after the current UI pass. A touch-down on the mask opens the menu
 * child. setRootView must run before initCommonChildren, because the recommend list receives
 * rootView's value only at that moment.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.ui.LoadingView;
import com.zalveno.qdguanghan.player.ui.PlayerMenuView;
import com.zalveno.qdguanghan.player.ui.PromptHeader;
import com.zalveno.qdguanghan.player.ui.SmallNumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.SmallRecommendList;
import com.zalveno.qdguanghan.player.ui.SmallSeekbarController;
import com.zalveno.qdguanghan.player.ui.VolumeController;

import java.util.List;

public class MainPagePlayerMask extends PlayMaskBase {
    private PlayerMenuView menuView;
    private SmallSeekbarController seekbarController;
    public PlayViewV2 rootView;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i("", "onTouch...." + v.getClass().getSimpleName() + " " + event.toString());
            // Only ACTION_DOWN is consumed, and only when the menu is hidden and the channel is
            // not CHANNEL_JSYD. Otherwise false lets the touch go on to other handlers, and an
            // open menu is not reopened.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !menuView.isShown() &&
                    Config.getInstance().getChannel() != ChannelEnum.CHANNEL_JSYD) {
                showChild(menuView.getId());
                menuView.refreshMenus();
                return true;
            }

            return false;
        }
    };

    /**
     * Constructor.
     *
     * @param context the Android application context
     */
    public MainPagePlayerMask(Context context) {
        super(context);
    }

    @Override
    public void initCommonChildren(List<PlayMaskChildBase> children) {
        // The posted Runnable below captures this local, which works because it is never
        // reassigned.
        PlayMaskChildBase loadingView = new LoadingView(getContext());
        loadingView.setBackgroundResource(R.color.transparent);
        children.add(loadingView);
        children.add(new PromptHeader(getContext()));
        children.add(new VolumeController(getContext()));
        // seekbarController and menuView are assigned only here, while getSmallSeekbarControllerId
        // and the touch listener dereference them, so both need this method to have run first.
        children.add(seekbarController = new SmallSeekbarController(getContext()));
        menuView = new PlayerMenuView(getContext());
        menuView.setSmallScreen(true);
        children.add(menuView);
        SmallRecommendList smallRecommendList = new SmallRecommendList(getContext());
        smallRecommendList.setPlayPlayView2(rootView);
        children.add(smallRecommendList);
        children.add(new SmallNumberKeyboardMask(getContext()));
        // Keys are enabled through a static call on SmallNumberKeyboardMask, not as a setting on
        // the instance added above.
        SmallNumberKeyboardMask.setEnableKey(true);
        setOnTouchListener(touchListener);
        // Posting defers showChild until the UI thread's queue reaches it, which is after this
        // method returns.
        post(new Runnable() {
            @Override
            public void run() {
                showChild(loadingView.getId());
            }
        });
    }

    /**
     * Left empty without calling super, so PlayMaskBase's own progress handling does not run for
     * this mask.
     */
    @Override
    public void onProgress(IExtMediaPlayer mp, int percent) {

    }

    @Override
    public void onPlayerEvent(int what, int framerate, int bitrate) {
        Log.d("TAG:MainPagePlayerMask", "QMSG:onProgress: " + what);
        super.onPlayerEvent(what, framerate, bitrate);
    }

    public PlayerMenuView getMenuView() {
        return menuView;
    }

    public int getSmallSeekbarControllerId() {
        return seekbarController.getId();
    }

    public void setRootView(PlayViewV2 rootView) {
        this.rootView = rootView;
    }
}
