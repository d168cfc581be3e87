/*
 * Success panel whose message comes from the ads data in the shared DataManager when available,
 * and otherwise from string resources filled with the phone number and back URL.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.DataManager;

/**
 * 订购成功界面
 */
public class NumberKeyboardInfoView extends LinearLayout {
    private TextView infoTv;
    private Button knowBtn;

    public NumberKeyboardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_info_view, this, true);
        infoTv = (TextView) findViewById(R.id.number_keyboard_info_view_tv);
        knowBtn = (Button) findViewById(R.id.number_keyboard_info_view_know_btn);
    }

    /**
     * Prefers the non-empty client-IP text of the ad content under key "62". Otherwise it uses the
     * hot-line template when both arguments are present, or the shorter template when only the
     * phone is. When the phone is empty and there is no ad text, the previous text stays.
     */
    public void showSuccessInfo(String phoneNumber, String qrcodePageBackUrl) {
        String info = "";
        // When no ads data is available, this is null and the resource text is used.
        GetADsData getADsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (getADsData != null) {
            GetADsData.Content content = getADsData.getAdContent("62");
            if (content != null && !TextUtils.isEmpty(content.getClientIp())) {
                info = content.getClientIp();
            }
        }
        if (TextUtils.isEmpty(info)) {
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(qrcodePageBackUrl)) {
                infoTv.setText(getResources().getString(R.string.number_keyboard_success_info_with_hot_line, phoneNumber, qrcodePageBackUrl));
            } else if (!TextUtils.isEmpty(phoneNumber)) {
                infoTv.setText(getResources().getString(R.string.number_keyboard_success_info_without_hot_line, phoneNumber));
            }
        } else {
            infoTv.setText(info);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setKnowButtonClickListener(OnClickListener listener) {
        knowBtn.setOnClickListener(listener);
    }
}
