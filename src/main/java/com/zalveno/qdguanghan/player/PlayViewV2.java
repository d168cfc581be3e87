/*
 * Hosts the main-page player window. It gates TextureView and screen-off support on a device
 * check, drops repeated remote keys, and turns the OK, Enter, Back and play/pause keys into either
 * resume or pause-with-dialog actions. Key handling reads a content type set from outside, so live
 * items and live channels neither pause nor accept left and right. Back in full screen, and Exit
 * in the pause dialog while in full screen, post restoreFocusRunnable, which toggles full screen
 * and hands focus to the stored root views. createPlayMask builds one MainPagePlayerMask, which is
 * registered as a play observer on attach.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.playerbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.utils.TongJi;

import net.wellenia.ui.DialogWithAd;

public class PlayViewV2 extends PlayViewBase {
    /**
     * Static, so one debounce window is shared by every PlayViewV2. Because it starts at
     * class-load time, a key within 500 ms of the class loading is also swallowed.
     */
    private static long lastKeyEventTime = System.currentTimeMillis();
    private FrameLayout rootLayout;
    private View secondaryRootView;
    private ContentBase.ContentType contentType;
    private int duration = 0;
    private int position = 0;
    private boolean flagPending = false;
    private MainPagePlayerMask playerMask = null;
    /**
     * Created on the first pause and reused, so its buttons are wired only once.
     */
    private DialogWithAd pauseDialog = null;
    /**
     * Bound to the thread that constructs the view; used to run restoreFocusRunnable after a 300
     * ms delay.
     */
    private Handler handler = new Handler();

    public PlayViewV2(Context context) {
        super(context);
    }

    public PlayViewV2(Context context, boolean isLive) {
        super(context, isLive);
    }

    /**
     * True when the current time is within 500 ms of the last accepted key. The difference is
     * taken as an absolute value, so a timestamp in the future also counts.
     */
    private synchronized boolean isKeyDebounced() {
        final long timestamp = System.currentTimeMillis();
        long diff = Math.abs(timestamp - lastKeyEventTime);
        return diff <= 500;
    }

    /**
     * Dismisses the dialog and calls start on the controller to resume the paused item.
     */
    private void onContinueClicked(View view) {
        pauseDialog.dismiss();
        getPlayController().start();
    }

    /**
     * Dismisses the dialog. In full screen it also starts playback and, 300 ms later, toggles full
     * screen and restores focus; outside full screen playback stays paused.
     */
    private void onExitClicked(View view) {
        pauseDialog.dismiss();
        if (isFullScreen()) {
            getPlayController().start();
            handler.postDelayed(restoreFocusRunnable, 300);
        }
    }

    private void showPauseDialog() {
        // Built once: the OK button becomes Continue, the cancel button becomes Exit, and the
        // dialog's cancel target is set to the Continue button.
        if (pauseDialog == null) {
            pauseDialog = new DialogWithAd(getContext());
            pauseDialog.getButtonOk().setOnClickListener(this::onContinueClicked);
            pauseDialog.getButtonOk().setText(R.string.continue_text);
            pauseDialog.getButtonCancel().setOnClickListener(this::onExitClicked);
            pauseDialog.getButtonCancel().setText(R.string.exit);
            pauseDialog.inflateViewStub(R.layout.viewstub_dialog_pause);
            pauseDialog.setCancelTarget(pauseDialog.getButtonOk());
        }
        // Ad content is refreshed on every show, including the first.
        pauseDialog.refreshAd();
        pauseDialog.show();
    }

    /**
     * 判断当前机型是否为支持的机型
     */
    public static boolean isSupportedDevice() {
        // Returns false for the Sharp channel or when a system property contains a listed model
        // substring. Each property is read only if the previous check passed, and an empty
        // property never disqualifies the device.
        ChannelEnum channel = Config.getInstance().getChannel();
        if (channel == ChannelEnum.CHANNEL_SHARP) {
            return false;  // sharp do not use texture
        }

        final String PROP_LETV_PRODUCT = "ro.letv.product.name";
        String value = AppManager.getSystemProperty(PROP_LETV_PRODUCT);
        // The double negation means unsupported only when the value is non-empty and contains C1S.
        boolean supported = !(!TextUtils.isEmpty(value) && value.contains("C1S"));
        if (!supported)
            return false;
        else {
            final String PROP_TCL_PRODUCT = "ro.yunos.product.chip";
            value = AppManager.getSystemProperty(PROP_TCL_PRODUCT);
            supported = !(!TextUtils.isEmpty(value) && value.contains("amlogic"));
            if (!supported)
                return false;
            else {
                final String PROPT_TIMAOBG = "ro.build.devicemode";
                value = AppManager.getSystemProperty(PROPT_TIMAOBG);
                supported = !(!TextUtils.isEmpty(value) && value.contains("S-BoxR140A"));
                if (!supported)
                    return false;
                else {
                    final String PROPT_TCLM6 = "ro.product.board";
                    String board = AppManager.getSystemProperty(PROPT_TCLM6);
                    final String PROPT_TCL_755540N = "ro.build.product";
                    value = AppManager.getSystemProperty(PROPT_TCL_755540N);
                    // Any one of the listed substrings in ro.build.product rejects the device; the
                    // mt5399 board counts only when the product name also contains ChangHong.
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("tclm6"))
                            return false;
                        else if (value.contains("mt5882"))
                            return false;
                        else if (value.contains("tcla3"))
                            return false;
                        else if (value.contains("tcl_901"))
                            return false;
                        else if (value.contains("rtd299x_tv030"))
                            return false;
                            //changhong
                        else if (value.contains("ChangHong") && board.contains("mt5399"))
                            return false;
                        else if (value.contains("Hi3798"))
                            return false;
                        else if (value.contains("wmid"))
                            return false;
                        else if (value.contains("mstarkaisers_stb"))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean startPlay(IPlayInfo info) {
        // Counts a playAtWindow analytics event before handing the item to the base class, whether
        // or not that start succeeds.
        TongJi.onEvent(getContext(), "playAtWindow");
        return super.startPlay(info);
    }

    /**
     * Only the Sharp channel is checked there: ro.hardware containing hi3751 gives false, while
     * every other channel, and Sharp with other hardware, gives true.
     */
    public boolean hasHardwareDecoderSupport() {
        boolean result = true;
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_SHARP:
                final String PROP_HARDWARE = "ro.hardware";
                String value = AppManager.getSystemProperty(PROP_HARDWARE);
                if (!TextUtils.isEmpty(value) && value.contains("hi3751"))
                    result = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public ContentBase.ContentType getContentType() {
        return contentType;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean onPlayError(ErrorType type, int code, final String message) {
        return false;
    }

    @Override
    public boolean onPlayNext() {
        return false;
    }

    @Override
    public boolean onPlayEnd() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.debug("TAG:PlayViewV2", "QMSG:onAttachedToWindow: ");
        // Registers the mask built by createPlayMask as a play observer so it receives playback
        // events.
        getPlayController().addPlayObserver(playerMask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key inside the debounce window is consumed without updating the timestamp, so the
        // window runs from the last accepted key: presses at 0, 300 and 600 ms let the first and
        // third through.
        if (isKeyDebounced()) {
            return true;
        }
        lastKeyEventTime = System.currentTimeMillis();
        // In full screen, Back is consumed here and toggles full screen after 300 ms through
        // restoreFocusRunnable, before any of the checks below.
        if (isFullScreen()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isFullScreen()) {
                    handler.postDelayed(restoreFocusRunnable, 300);
                    return true;
                }
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ContentBase.ContentType type = ContentBase.ContentType.LIVE;
            // Live items and live channels consume left and right, so those keys never reach the
            // mask or the base class.
            if ((type == contentType || ContentBase.ContentType.LIVECHANNEL == contentType)
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true;
            }
            // Keys claimed by a visible mask child stop here.
            if (playerMask != null && playerMask.routeKeyToShowChildren(event)) return true;
            if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                    || (keyCode == KeyEvent.KEYCODE_ENTER)
                    || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                // If playback is stopped, these keys hide the mask and resume. Otherwise they
                // pause and show the dialog, except for live content and live channels.
                if (!getPlayController().isPlaying()) {
                    playerMask.hideChildren();
                    getPlayController().start();
                } else if (!type.equals(contentType)
                        && !ContentBase.ContentType.LIVECHANNEL.equals(contentType)) {
                    getPlayController().pause();
                    showPauseDialog();
                }
            }
        }
        // Every key not consumed above, including OK, Back and play/pause after they resume or
        // pause, still goes to the base class.
        return super.onKeyDown(keyCode, event);
    }

    public void setContentType(ContentBase.ContentType contentType) {
        this.contentType = contentType;
    }

    public void setImageStill(String imageStillUrl) {
        if (!TextUtils.isEmpty(imageStillUrl)) {
        }
    }

    /**
     * Both root views are used only by restoreFocusRunnable, which asks this view for focus after
     * the FrameLayout set by setRootView.
     */
    public void setRootVie2(View aRootView) {
        secondaryRootView = aRootView;
    }

    public void setRootView(FrameLayout aRootView) {
        rootLayout = aRootView;
    }

    /**
     * Toggles full screen, then requests focus on the root layout and then on the second root
     * view; when both are set, the second request runs last.
     */
    private Runnable restoreFocusRunnable = new Runnable() {

        @Override
        public void run() {
            toggleFullScreen();
            if (rootLayout != null) {
                rootLayout.requestFocus();
            }
            if (secondaryRootView != null) {
                secondaryRootView.requestFocus();
            }
        }
    };

    /*
     * override methods of PlayViewBase
     */
    @Override
    public PlayMaskBase createPlayMask() {
        // One MainPagePlayerMask per view, created lazily and pointed back at this view;
        // onAttachedToWindow registers this same instance as an observer.
        if (playerMask == null) {
            playerMask = new MainPagePlayerMask(getContext());
            playerMask.setRootView(this);
        }
        return playerMask;
    }

    @Override
    public boolean useTextureView() {
        // isSupportedDevice runs first and short-circuits, so the base check is skipped on
        // unsupported devices; canTurnScreenOff below uses the same gate.
        return isSupportedDevice() && super.useTextureView();
    }

    @Override
    public boolean canTurnScreenOff() {
        return isSupportedDevice() && super.canTurnScreenOff();
    }
}
