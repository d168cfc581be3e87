/*
 * Shows a right-side overlay holding a LoginAndOrderInfoLayout for phone login and ordering for
 * the playing item, opened with DPAD_UP. The static keyEnabled flag can turn that key off for
 * every instance, and isShowByKey refuses two channels. The layout's listeners log statistics
 * events, close the overlay on request, and show order info after a valid phone verification,
 * keyed by the current item's title. Closing with BACK or by timeout hands focus back to the
 * MainPagePlayerMask root view, so the play mask must be of that type.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class SmallNumberKeyboardMask extends PlayMaskChildBase {

    private LoginAndOrderInfoLayout loginLayout;
    /**
     * Static, so setEnableKey changes the DPAD_UP behaviour of all instances at once.
     */
    private static boolean keyEnabled = true;

    public SmallNumberKeyboardMask(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // This must run before addView, because initListeners is what creates loginLayout.
        initListeners(context);
        // The layout gets a fixed width from the dimension resource and wraps its content in
        // height.
        int loginLayoutWidth = context.getResources().getDimensionPixelSize(R.dimen.d_500dp);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(loginLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(loginLayout, layoutParams);
    }

    private void initListeners(Context context) {
        loginLayout = new LoginAndOrderInfoLayout(context);
        loginLayout.setOnPhoneInputCompleteListener(new LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener() {
            @Override
            public void onPhoneNumberInputComplete(String phoneNumber) {
                TongJi.onEvent(getContext(), "inputMobileNoFromPlayer");
            }
        });
        loginLayout.setOnConfirmBuyClickListener(new LoginAndOrderInfoLayout.OnConfirmBuyClickListener() {
            @Override
            public void onConfirmBuyClick() {
                TongJi.onEvent(getContext(), "BuySuccessFromPlayer");
            }
        });
        loginLayout.setOnCloseListener(new LoginAndOrderInfoLayout.OnCloseListener() {
            @Override
            public void onClose() {
                getPlayMask().hideChild(getId());
            }
        });
        loginLayout.setOnPhoneVerifiedListener(new LoginAndOrderInfoLayout.OnPhoneVerifiedListener() {
            @Override
            public void onPhoneVerified(String phoneNum, boolean isValid, String token) {
                // Order info is shown only for a valid verification, and the current item's title
                // is passed as the argument.
                if (isValid){
                    loginLayout.showOrderInfoBySaleId(getPlayController().getCurrentPlayInfo().getTitle());
                }
            }
        });
    }

    /**
     * 控制快捷键是否可用
     *
     * @param enabled true: 可用 false: 不可用
     */
    public static void setEnableKey(boolean enabled){
        keyEnabled = enabled;
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        // Every key restarts the hide timer, and BACK then cancels it. Navigation and confirm keys
        // are swallowed, and other keys return false.
        startHideTimer();
        boolean consume = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                consume = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                cancelHideTimer();
                getPlayMask().hideChild(getId());
                consume = true;
                break;
        }
        return consume;
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
            // When keys are disabled, DPAD_UP is not claimed and no statistics event is logged.
            if (!keyEnabled) return false;
            TongJi.onEvent(getContext(), "clickBuyFromPlayer");
            return true;
        }
        return false;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean isShowByKey() {
        // The overlay cannot be opened by key on CHANNEL_JSYD or CHANNEL_HWB. Every other channel
        // allows it.
        Config config = Config.getInstance();
        switch (config.getChannel()) {
            case CHANNEL_JSYD:
            case CHANNEL_HWB:
                return false;
        }
        return true;
    }

    @Override
    public void onShow() {
        // Each time the overlay opens, the layout checks the login again using the current item's
        // title.
        loginLayout.checkLoginAndShowOrder(getPlayController().getCurrentPlayInfo().getTitle());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is handled on key-down and consumed, so the inner layout never gets it. Focus goes
        // back to the mask's root view after hiding.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    ((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onHideTimeout() {
        // After the timed hide, focus also returns to the mask's root view, the same as when
        // closing with BACK.
        super.onHideTimeout();
        ((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
    }
}
