/*
 * Handles phone login: a keyboard wrapper feeds typed text to the header, and the header calls
 * back into this view to request an SMS code and to verify it. Each request is sent with one
 * shared handler. When a code is sent, the handler stores the request time, starts the header
 * countdown and shows a tip. When a verification returns, it shows the result, saves the login
 * state, reports the number if verified and then notifies the OnPhoneVerifiedListener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.utils.LoginInfoUtil;

/**
 * 用户登录 + 数字键盘
 */
public class LoginView extends LinearLayout {

    private NumberKeyboardHeader keyboardHeader;

    private LoginAndOrderInfoLayout.OnPhoneVerifiedListener phoneVerifiedListener;

    private AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                // The phone number is read from the header when the response arrives, not captured
                // at request time, so it is whatever the header holds at that moment.
                LoginInfoUtil.saveRequestVerificationCodeTime(getContext(), keyboardHeader.getPhoneNumber(), System.currentTimeMillis());
                keyboardHeader.startCountDown();
                keyboardHeader.showInfo(getContext().getString(R.string.verify_code_receive_tips));
            } else if (protocol instanceof VerifyMobileNumber) {
                // isSuccess decides the tip text, the saved login state, whether the report call
                // is made and the success flag passed to the listener.
                boolean result = ((VerifyMobileNumberData) protocol.getModel()).isSuccess();
                String tip = getContext().getString(result ? R.string.verify_success : R.string.verify_failed);
                keyboardHeader.showInfo(tip);
                String phoneNumber = keyboardHeader.getPhoneNumber();
                // The result is saved whether true or false, so a failed verification also updates
                // the stored login info.
                LoginInfoUtil.saveLoginInfo(getContext(), phoneNumber, result);
                if (result) {
                    // An empty content id is reported, since no order content is involved at this
                    // point.
                    reportMobileAndContent(phoneNumber, "");
                }

                // Only this protocol-success path reaches the listener. A network or protocol
                // failure of verification is just logged, so the listener hears nothing in those
                // cases.
                if (phoneVerifiedListener != null) {
                    phoneVerifiedListener.onPhoneVerified(phoneNumber, result, tip);
                }
            }
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                Log.e("LoginView", " onHttpFailed() GetVerificationCode failed");
            } else if (protocol instanceof VerifyMobileNumber) {
                Log.e("LoginView", " onHttpFailed() VerifyMobileNumber failed");
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                // A rejected code request shows the input error tip in the header, and no
                // countdown starts.
                keyboardHeader.showInfo(getContext().getString(R.string.input_error_tips));
            } else if (protocol instanceof VerifyMobileNumber) {
                Log.e("LoginView", " onProtocolFailed() VerifyMobileNumber failed");
            }
        }
    });

    public LoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        keyboardHeader = (NumberKeyboardHeader) findViewById(R.id.login_keyboard_header);
        // The header keeps this view so it can call the code request and verification methods
        // below.
        keyboardHeader.setLoginView(this);

        NumberKeyboardWrapper keyboardWrapper = (NumberKeyboardWrapper) findViewById(R.id.login_keyboard_wrapper);
        // Key presses from the wrapper flow into the header's text callback, which holds the
        // number being typed.
        keyboardWrapper.setITextCallback(keyboardHeader.getITextCallback());
    }

    public void reportMobileAndContent(String mobile, String contentId) {
        ReportMobileAndContent report = new ReportMobileAndContent(getContext(), Config.getInstance());
        // The report's response is delivered to the same handler as the other two requests.
        report.setContentId(contentId).setMobile(mobile).execute(handler);
    }

    /**
     * 请求验证码
     */
    public void requestVerificationCode(String phoneNumber) {
        GetVerificationCode getCode = new GetVerificationCode(getContext(), Config.getInstance());
        getCode.setMobile(phoneNumber).execute(handler);

    }

    /**
     * 核实验证码
     */
    public void verifyMobileNumber(String phoneNumber, String verificationCode) {
        VerifyMobileNumber verifyMobileNumber = new VerifyMobileNumber(getContext(), Config.getInstance());
        verifyMobileNumber.setMobile(phoneNumber).setSmsCode(verificationCode).execute(handler);
    }

    public void setOnPhoneInputCompleteListener(LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener l) {
        keyboardHeader.setOnPhoneNumberInputCompleteListener(l);
    }

    public void setOnPhoneVerifiedListener(LoginAndOrderInfoLayout.OnPhoneVerifiedListener l) {
        this.phoneVerifiedListener = l;
    }

}
