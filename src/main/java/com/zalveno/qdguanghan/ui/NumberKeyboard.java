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

/**
 * Phone number verification panel. Every request it sends reports back through appHandler, and the
 * header, keyboard and info views must be assigned before use.
 */
@Deprecated
public class NumberKeyboard extends FocusFrameLayout {
    NumberKeyboardHeader header;
    private NumberKeyboardInfoView infoView;
    private NumberKeyboardInfoConfirmView infoConfirmView;
    private String phoneNumber;
    private NumberKeyboardWrapper keyboardWrapper;

    private IContentIdHelper contentIdHelper;
    OnPhoneNumberVerifiedListener phoneNumberVerifiedListener;
    OnReportMobileAndContentListener reportMobileAndContentListener;
    OnUserInfoListener userInfoListener;

    private AppBaseHandler appHandler;

    /**
     * The result arrives through appHandler's callback, which on success reports the mobile and
     * content through reportMobileAndContent.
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
     * Hides the input UI and shows the success info. It falls back to the saved login phone number
     * when none was entered in this session.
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
        // An index of -1 clears the selected child so no keyboard key keeps focus while the info
        // view is shown.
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
        // Passing a null context leaves the view without a usable context, so this constructor
        // cannot serve for real display.
        super(null, null);
    }

    /**
     * 用于获取业务接口的第二步请求参数
     */
    public interface IContentIdHelper {
        String getContentId();
    }

    public interface OnUserInfoListener {
        void onUserInfo(boolean result, UserInfoData userInfoData);
    }

    public interface OnReportMobileAndContentListener {
        void onReportResult(boolean success, String phoneNumber,
                String contactInfo);
    }

    public interface OnPhoneNumberVerifiedListener {
        void onPhoneNumberVerified(String phoneNumber, boolean success,
                String info);
    }

}
