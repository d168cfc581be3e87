package com.zalveno.qdguanghan.ui;

import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;
import com.zalveno.appbase.prj.bmtv.protocol.GetUserInfo;
import com.zalveno.appbase.prj.bmtv.protocol.GetVerificationCode;
import com.zalveno.appbase.prj.bmtv.protocol.ReportMobileAndContent;
import com.zalveno.appbase.prj.bmtv.protocol.VerifyMobileNumber;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.utils.LoginInfoUtil;

/**
 * Handles the results of the protocol requests sent by NumberKeyboard.
 */
class NumberKeyboard$1 implements IAppBaseCallback {
    /**
     * Back reference to the keyboard; it must be set before any callback runs.
     */
    NumberKeyboard numberKeyboard;

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetVerificationCode) {
            // Stores when the code was requested for this phone number, then starts the header's
            // resend countdown.
            LoginInfoUtil.saveRequestVerificationCodeTime(
                    this.numberKeyboard.getContext(), this.numberKeyboard.header
                            .getPhoneNumber(), System.currentTimeMillis());
            this.numberKeyboard.header.startCountDown();
            this.numberKeyboard.header.showInfo(this.numberKeyboard.getContext().getString(
                    R.string.verify_code_receive_tips));
        } else if (protocol instanceof VerifyMobileNumber) {
            // The success flag is saved into the login info along with the number, so a failed
            // verify is saved too.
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
                // A successful verify leads straight to the report request; getContentIdHelper
                // must then be non-null.
                this.numberKeyboard.reportMobileAndContent(phoneNumber,
                        this.numberKeyboard.getContentIdHelper().getContentId());
            }
        } else if (protocol instanceof ReportMobileAndContent) {
            ReportMobileAndContentData data = (ReportMobileAndContentData) protocol
                    .getModel();
            boolean success = data.isSuccess();
            // The reported number is read back from the saved login info, not from the header.
            String phoneNumber = LoginInfoUtil
                    .getLoginPhoneNumber(this.numberKeyboard.getContext());
            if (this.numberKeyboard.reportMobileAndContentListener != null) {
				this.numberKeyboard.reportMobileAndContentListener
						.onReportResult(success, phoneNumber, data
								.getServiceHotline());
			}
        } else if (protocol instanceof GetUserInfo) {
            UserInfoData data = ((UserInfoData) protocol.getModel());
            if (numberKeyboard.userInfoListener != null) {
				// A null data object counts as failure.
				numberKeyboard.userInfoListener.onUserInfo(data != null, data);
			}
        }
    }

    /**
     * Transport failures only log for the code and verify requests, so their listeners hear
     * nothing. Report and user info listeners get a failure with empty strings or null.
     */
    @Override
    public void onHttpFailed(IProtocol protocol) {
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

    /**
     * Protocol-level failures are handled the same way as HTTP failures.
     */
    @Override
    public void onProtocolFailed(IProtocol protocol) {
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
