/*
 * Right-aligned panel in the player mask that hosts a LoginAndOrderInfoLayout, opened with the up
 * key, for logging in by phone number and viewing or confirming an order for the current item. The
 * layout's callbacks feed back here. Phone entry and purchase confirmation are reported through
 * TongJi.onEvent, and closing hides this child. A successful phone verification shows order
 * information for the play info's alias. While the panel is shown, navigation and confirm keys are
 * consumed and back hides it.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class NumberKeyboardMask extends PlayMaskChildBase {

    /**
     * Static, so setEnableKey affects every instance; when it is false the up key no longer opens
     * the panel.
     */
    private static boolean enableKey = true;

    private LoginAndOrderInfoLayout loginLayout;

    public NumberKeyboardMask(Context context) {
        super(context);
        initPanel(context);
    }

    private void initPanel(Context context) {
        initLayout(context);
        Resources res = context.getResources();
        // Width comes from the d_560dp dimension with full height; getMaskGravity places the panel
        // at the right edge.
        int layoutWidth = res.getDimensionPixelSize(R.dimen.d_560dp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(loginLayout, params);
    }

    private void initLayout(Context context) {
        loginLayout = new LoginAndOrderInfoLayout(context);
        loginLayout.setOnPhoneInputCompleteListener(NumberKeyboardMask.this::onPhoneInput);
        loginLayout.setOnConfirmBuyClickListener(this::onConfirmBuy);
        loginLayout.setOnCloseListener(this::onClose);
        loginLayout.setOnPhoneVerifiedListener(NumberKeyboardMask.this::onPhoneVerified);
    }

    private void onPhoneInput(String phoneNo) {
        TongJi.onEvent(getContext(), "inputMobileNoFromPlayer");
    }

    private void onConfirmBuy() {
        TongJi.onEvent(getContext(), "BuySuccessFromPlayer");
    }

    private void onClose() {
        getPlayMask().hideChild(getId());
    }

    private void onPhoneVerified(String phoneNo, boolean verified, String message) {
        if (verified) {
            // Only a verified number leads to the order view, looked up by the current item's
            // alias.
            loginLayout.showOrderInfoBySaleId(getPlayController().getPlayInfo().getAlias());
        }
    }

    public static void setEnableKey(boolean enableKey) {
        NumberKeyboardMask.enableKey = enableKey;
    }


    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        boolean handled = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER:
                // Reported as handled with no action here, so the mask treats these keys as
                // consumed while the panel is up.
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                getPlayMask().hideChild(getId());
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean isShowByKey() {
        // On the JSYD and HWB channels a key cannot open the panel; every other channel allows it.
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_JSYD:
            case CHANNEL_HWB:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // The up key opens the panel and logs the click event only while key opening is enabled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && enableKey) {
            TongJi.onEvent(getContext(), "clickBuyFromPlayer");
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        IPlayInfo info = getPlayController().getPlayInfo();
        if (info != null) {
            // Each show re-checks login state for the current alias; without play info the layout
            // keeps its previous content.
            loginLayout.checkLoginAndShowOrder(info.getAlias());
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }

}
