/*
 * A phone-number panel that runs a verification flow against the server. requestVerificationCode
 * comes first, then verifyMobileNumber, and after a successful verification reportMobileAndContent
 * with the content id from IContentIdHelper. Every request goes through one AppBaseHandler whose
 * RequestCallback tells results apart by protocol type, updates the header and saved login info,
 * and passes outcomes to whichever listeners are set. Failures of the first two requests are only
 * logged, while report and user-info failures reach their listeners as false results. showInfoView
 * swaps the header and keypad for a result view showing the phone number.
 */
package com.zalveno.qdguanghan.ui;

import android.text.TextUtils;
import android.view.View;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tvui.widget.FocusFrameLayout;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

@Deprecated
public class NumberKeyboard extends FocusFrameLayout {
    /**
     * Package-private so RequestCallback can read the typed number from it and show messages and
     * the countdown on it.
     */
    NumberKeyboardHeader header;
    private NumberKeyboardInfoView infoView;
    private NumberKeyboardInfoConfirmView infoConfirmView;
    /**
     * Filled from the saved login number the first time showInfoView finds it empty.
     */
    private String phoneNumber;
    private NumberKeyboardWrapper keyboardWrapper;

    /**
     * Must be set before a verification succeeds, because the callback calls getContentId on it
     * without a null check.
     */
    private IContentIdHelper contentIdHelper;
    OnPhoneNumberVerifiedListener phoneNumberVerifiedListener;
    OnReportMobileAndContentListener reportMobileAndContentListener;
    OnUserInfoListener userInfoListener;

    /**
     * Shared by all requests; results come back through the RequestCallback built in the
     * constructor.
     */
    private AppBaseHandler appHandler;

    /**
     * The outcome arrives in RequestCallback. A successful response shows a message, saves login
     * info, notifies the verified listener and may start the report request.
     */
    public void verifyMobileNumber(String mobile, String verifyCode) {
        VerifyMobileNumber protocol = new VerifyMobileNumber(getContext(),
                Config.getInstance());
        protocol.setMobile(mobile).setSmsCode(verifyCode).execute(appHandler);
    }

    public IContentIdHelper getContentIdHelper() {
        return contentIdHelper;
    }

    public void reportMobileAndContent(String mobile, String contentId) {
        ReportMobileAndContent protocol = new ReportMobileAndContent(
                getContext(), Config.getInstance());
        protocol.setContentId(contentId).setMobile(mobile).execute(appHandler);
    }

    public void requestVerificationCode(String mobile) {
        GetVerificationCode protocol = new GetVerificationCode(getContext(),
                Config.getInstance());
        protocol.setMobile(mobile).execute(appHandler);
    }

    /**
     * Hides the header and keypad, then shows the success info. It clears the selected key index
     * to -1 so no key stays highlighted after the refresh.
     */
    public void showInfoView(String info) {
        header.setVisibility(GONE);
        keyboardWrapper.setVisibility(GONE);
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = LoginInfoUtil.getLoginPhoneNumber(getContext());
        }
        infoView.showSuccessInfo(phoneNumber, info);
        infoView.show();
        requestFocus();
        setSelectedViewIndex(-1);
        refreshSelection();
    }

    public void setIContentIdHelper(IContentIdHelper contentIdHelper) {
        this.contentIdHelper = contentIdHelper;
    }

    public void setKnowButtonClickListener(View.OnClickListener listener) {
        this.infoView.setKnowButtonClickListener(listener);
    }

    public void setOnConfirmBuyClickListener(
            NumberKeyboardInfoConfirmView.OnConfirmBuyClickListener listener) {
        infoConfirmView.setOnConfirmBuyClickListener(listener);
    }

    public void setOnPhoneNumberInputCompleteListener(
            LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener listener) {
        header.setOnPhoneNumberInputCompleteListener(listener);
    }

    public void setOnPhoneNumberVerifiedListener(
            OnPhoneNumberVerifiedListener phoneNumberVerifiedListener) {
        this.phoneNumberVerifiedListener = phoneNumberVerifiedListener;
    }

    public void setOnReportMobileAndContentListener(
            OnReportMobileAndContentListener reportMobileAndContentListener) {
        this.reportMobileAndContentListener = reportMobileAndContentListener;
    }

    public void setOnUserInfoListener(
            OnUserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    protected NumberKeyboard() {
        super(null, null);
        // The callback gets its back-reference before the handler is built, since the static
        // nested class has no implicit outer instance.
        RequestCallback callback = new RequestCallback();
        callback.numberKeyboard = this;
        appHandler = new AppBaseHandler(callback);
    }

    /**
     * 用于获取业务接口的第二步请求参数
     */
    public interface IContentIdHelper {
        String getContentId();
    }

    /**
     * result is true only when a user-info model came back; every failure passes false and null.
     */
    public interface OnUserInfoListener {
        void onUserInfo(boolean result, UserInfoData userInfoData);
    }

    /**
     * On success, phoneNumber is the saved login number and contactInfo is the service hotline; on
     * failure both are empty strings.
     */
    public interface OnReportMobileAndContentListener {
        void onReportResult(boolean success, String phoneNumber,
                String contactInfo);
    }

    /**
     * Called only when the verify request completes as a protocol; HTTP or protocol failures just
     * log and never call it.
     */
    public interface OnPhoneNumberVerifiedListener {
        void onPhoneNumberVerified(String phoneNumber, boolean success,
                String info);
    }

    /**
     * Handles the results of the protocol requests sent by NumberKeyboard.
     */
    static class RequestCallback implements IAppBaseCallback {
        NumberKeyboard numberKeyboard;

        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetVerificationCode) {
                // Stores the request time against the header's number, then starts the header
                // countdown and shows the received tip.
                LoginInfoUtil.saveRequestVerificationCodeTime(
                        this.numberKeyboard.getContext(), this.numberKeyboard.header
                                .getPhoneNumber(), System.currentTimeMillis());
                this.numberKeyboard.header.startCountDown();
                this.numberKeyboard.header.showInfo(this.numberKeyboard.getContext().getString(
                        R.string.verify_code_receive_tips));
            } else if (protocol instanceof VerifyMobileNumber) {
                // Both outcomes show a localized message and save login info with the success
                // flag; only a success goes on to report.
                boolean success = ((VerifyMobileNumberData) protocol.getModel())
                        .isSuccess();
                String info = this.numberKeyboard.getContext().getString(
                        success ? R.string.verify_success
                                : R.string.verify_failed);
                this.numberKeyboard.header.showInfo(info);
                String phoneNumber = this.numberKeyboard.header.getPhoneNumber();
                LoginInfoUtil.saveLoginInfo(this.numberKeyboard.getContext(),
                        phoneNumber, success);
                if (this.numberKeyboard.phoneNumberVerifiedListener != null)
                    this.numberKeyboard.phoneNumberVerifiedListener
                            .onPhoneNumberVerified(phoneNumber, success, info);
                if (success) {
                    // Chains the second request by reporting the verified number with the content
                    // id supplied by the helper.
                    this.numberKeyboard.reportMobileAndContent(phoneNumber,
                            this.numberKeyboard.getContentIdHelper().getContentId());
                }
            } else if (protocol instanceof ReportMobileAndContent) {
                ReportMobileAndContentData data = (ReportMobileAndContentData) protocol
                        .getModel();
                boolean success = data.isSuccess();
                // The number comes from saved login info, not from the header.
                String phoneNumber = LoginInfoUtil
                        .getLoginPhoneNumber(this.numberKeyboard.getContext());
                if (this.numberKeyboard.reportMobileAndContentListener != null) {
    				this.numberKeyboard.reportMobileAndContentListener
    						.onReportResult(success, phoneNumber, data
    								.getServiceHotline());
    			}
            } else if (protocol instanceof GetUserInfo) {
                UserInfoData data = ((UserInfoData) protocol.getModel());
                // A null model is passed on as a false result.
                if (numberKeyboard.userInfoListener != null) {
    				numberKeyboard.userInfoListener.onUserInfo(data != null, data);
    			}
            }
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            // For code and verify requests, failures are only logged; the header shows nothing and
            // no listener is called.
            if (protocol instanceof GetVerificationCode) {
                Log.error("NumberKeyboard",
                        " onHttpFailed() GetVerificationCode failed");
            } else if (protocol instanceof VerifyMobileNumber) {
                Log.error("NumberKeyboard",
                        " onHttpFailed() VerifyMobileNumber failed");
            } else if (protocol instanceof ReportMobileAndContent) {
                if (numberKeyboard.reportMobileAndContentListener != null) {
    				numberKeyboard.reportMobileAndContentListener.onReportResult(
    						false, "", "");
    			}
            } else if (protocol instanceof GetUserInfo) {
                if (numberKeyboard.userInfoListener != null) {
    				numberKeyboard.userInfoListener.onUserInfo(false, null);
    			}
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            // Handled the same way as an HTTP failure, branch by branch.
            if (protocol instanceof GetVerificationCode) {
                Log.error("NumberKeyboard",
                        " onProtocolFailed() GetVerificationCode failed");
            } else if (protocol instanceof VerifyMobileNumber) {
                Log.error("NumberKeyboard",
                        " onProtocolFailed() VerifyMobileNumber failed");
            } else if (protocol instanceof ReportMobileAndContent) {
                if (numberKeyboard.reportMobileAndContentListener != null) {
    				numberKeyboard.reportMobileAndContentListener.onReportResult(
    						false, "", "");
    			}
            } else if (protocol instanceof GetUserInfo) {
                if (numberKeyboard.userInfoListener != null) {
    				numberKeyboard.userInfoListener.onUserInfo(false, null);
    			}
            }
        }
    }

    /**
     * Clears the highlighted key when the typed number changes; numberKeyboard must be assigned
     * before the listener fires.
     */
    static class PhoneNumberChangeHandler implements LoginAndOrderInfoLayout.OnPhoneNumberChangeListener {
        NumberKeyboard numberKeyboard;

        @Override
        public void onPhoneNumberChange() {
            this.numberKeyboard.setSelectedViewIndex(-1);
            this.numberKeyboard.refreshSelection();
        }
    }
}
