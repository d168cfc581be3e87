/*
 * Order-confirmation panel that shows delivery details received through a NumberKeyboard.
 * setNumberKeyboard registers the user-info and report-result listeners, so it must run before
 * those results arrive or the confirm button is clicked. Received user info is rendered by
 * refreshInfo. A confirm click hides the panel, switches the keyboard to its info view with an
 * empty message and notifies the confirm-buy listener. A failed report brings the panel back.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;

import java.util.List;

/**
 * 订购确认界面
 */
@Deprecated
public class NumberKeyboardInfoConfirmView extends RelativeLayout {
    public interface OnConfirmBuyClickListener {
        void onConfirmBuy();
    }

    private TextView tipTv;
    private ProgressBar progressBar;
    private Button confirmBtn;

    private NumberKeyboard numberKeyboard;
    private OnConfirmBuyClickListener confirmBuyClickListener;

    /**
     * Starts empty and is replaced in refreshInfo by the chosen delivery entry's phone. It is
     * shown alone when there is no user info or no delivery entry.
     */
    private String phoneNumber = "";
    private UserInfoData userInfo;

    public NumberKeyboardInfoConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_number_keyboard_info_confirm_view, this);
        tipTv = (TextView) findViewById(R.id.number_keyboard_confirm_text_tv);
        progressBar = (ProgressBar) findViewById(R.id.number_keyboard_confirm_text_progressBar);
        confirmBtn = (Button) findViewById(R.id.number_keyboard_confirm_btn);
        confirmBtn.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View v) {
        hide();
        numberKeyboard.showInfoView("");
        if (confirmBuyClickListener != null) {
            confirmBuyClickListener.onConfirmBuy();
        }
    }

    /**
     * The success flag is not read: the stored info, which may be null, is rendered either way and
     * the progress bar is hidden.
     */
    private void onUserInfoReceived(boolean success, UserInfoData userInfo) {
        this.userInfo = userInfo;

        refreshInfo();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * On failure the panel becomes visible again with its details re-rendered.
     */
    private void onReportResult(boolean success, String phoneNumber, String message) {
        if (success) {
            numberKeyboard.showInfoView(message);
        } else {
            Log.e("NumberKeyboardInfoConfirmView", "post user info failed");
            setVisibility(View.VISIBLE);
            refreshInfo();
        }
    }

    private void clearTip() {
        tipTv.setText("");
    }

    /**
     * Picks the first entry flagged as default and falls back to the first entry; returns null for
     * a null or empty list. userInfo must not be null, which refreshInfo checks before calling.
     */
    private UserInfoData.DeliverToList findDefaultDeliverTo() {
        UserInfoData.DeliverToList deliverTo = null;

        List<UserInfoData.DeliverToList> deliverToList = userInfo.getDeliverToList();
        if(deliverToList == null || deliverToList.isEmpty()) {
            return deliverTo;
        }

        for(UserInfoData.DeliverToList dt: deliverToList) {
            if(dt.isDefault()) {
                deliverTo = dt;
                break;
            }
        }

        if(deliverTo == null) {
            deliverTo = deliverToList.get(0);
        }

        return deliverTo;
    }

    public void hide() {
        clearTip();
        setVisibility(View.GONE);
    }

    /**
     * Puts recipient, phone, province plus city, area and street on separate lines, skipping empty
     * parts. For example, recipient A, phone 1, province P, city C, area R and street S give
     * "A\n1\nPC\nR\nS".
     */
    public void refreshInfo() {
        // Focus moves to the confirm button on every refresh, before either early return path.
        confirmBtn.requestFocus();

        StringBuilder sb = new StringBuilder();

        if (userInfo != null) {
            String info;
            UserInfoData.DeliverToList deliverTo = findDefaultDeliverTo();
            if(deliverTo == null) {
                tipTv.setText(phoneNumber);
                return;
            }

            phoneNumber = deliverTo.getPhone();
            info = deliverTo.getRecipient();
            if (!TextUtils.isEmpty(info)) {
                sb.append(info);
                sb.append('\n');
            }
            sb.append(phoneNumber).append('\n');

            info = deliverTo.getProvince();
            if (!TextUtils.isEmpty(info)) {
                sb.append(info);
            }

            info = deliverTo.getCity();
            if (!TextUtils.isEmpty(info)) {
                sb.append(info);
                sb.append('\n');
            }

            info = deliverTo.getArea();
            if (!TextUtils.isEmpty(info)) {
                sb.append(info);
                sb.append('\n');
            }

            info = deliverTo.getStreet();
            if (!TextUtils.isEmpty(info)) {
                sb.append(info);
            }
        } else {
            sb.append(phoneNumber);
        }

        tipTv.setText(sb.toString());
    }

    public void setNumberKeyboard(NumberKeyboard numberKeyboard) {
        this.numberKeyboard = numberKeyboard;
        numberKeyboard.setOnUserInfoListener((success, userInfo) -> onUserInfoReceived(success, userInfo));
        numberKeyboard.setOnReportMobileAndContentListener((success, phoneNumber, message) -> onReportResult(success, phoneNumber, message));
    }

    public void setOnConfirmBuyClickListener(OnConfirmBuyClickListener listener) {
        confirmBuyClickListener = listener;
    }
}
