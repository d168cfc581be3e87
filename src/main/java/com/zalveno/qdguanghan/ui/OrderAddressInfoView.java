/*
 * Shows one delivery-address card for the order form. It inflates a single layout holding three
 * alternative panels: a phone-only panel, a filled-in address panel, and an edit/add panel.
 * Callers build the card, fill it with setPhoneNumber or setupWithDeliverToList, then call one
 * show method to pick the visible panel. A single click listener serves both the edit panel and
 * the add button. getFocusId lets the host point D-pad focus at the add button.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.bylshop.R;

public class OrderAddressInfoView extends FrameLayout {

    // 电话
    private LinearLayout phoneLinearLayout;
    // 地址
    private RelativeLayout addressRelativeLayout;
    // 编辑
    private LinearLayout editLinearLayout;

    private TextView phoneTextView;
    private Button addButton;
    private TextView recipientsTextView;
    private TextView recipientsPhoneTextView;
    private TextView addressTextView;


    public OrderAddressInfoView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_order_address_info, this, true);

        // The card itself can take focus, but FOCUS_AFTER_DESCENDANTS gives its children the first
        // chance. The card keeps focus only when no descendant accepts it.
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);


        phoneLinearLayout = findViewById(R.id.address_info_phone_linLay);
        addressRelativeLayout = findViewById(R.id.address_info_relLay);
        editLinearLayout = findViewById(R.id.address_info_edit_linLay);

        phoneTextView = findViewById(R.id.address_info_phone_tv);
        addButton = findViewById(R.id.address_info_add_btn);

        recipientsTextView = findViewById(R.id.address_info_recipients_tv);
        recipientsPhoneTextView = findViewById(R.id.address_info_recipients_phone_tv);
        addressTextView = findViewById(R.id.address_info_address_tv);


    }

    /**
     * Each show method sets one panel VISIBLE and the other two GONE, so exactly one panel is on
     * screen. GONE rather than INVISIBLE means the hidden panels take no space.
     */
    public void showAddress() {
        addressRelativeLayout.setVisibility(View.VISIBLE);
        phoneLinearLayout.setVisibility(View.GONE);
        editLinearLayout.setVisibility(View.GONE);
    }

    public void showEdit() {
        editLinearLayout.setVisibility(View.VISIBLE);
        addressRelativeLayout.setVisibility(View.GONE);
        phoneLinearLayout.setVisibility(View.GONE);
    }

    public void showPhone() {
        phoneLinearLayout.setVisibility(View.VISIBLE);
        addressRelativeLayout.setVisibility(View.GONE);
        editLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Only the add button's own visibility flag is checked, not whether its enclosing panel is
     * shown. -1 equals View.NO_ID, which focus setters treat as having no explicit target.
     */
    public int getFocusId() {

        if (addButton.getVisibility() == View.VISIBLE) {
            return addButton.getId();
        }
        return -1;
    }


    /**
     * A null listener is ignored, so this method cannot clear a listener that is already set.
     */
    public void setOnAddressLayoutClickListener(View.OnClickListener listener) {
        if (listener == null)
            return;
        editLinearLayout.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
    }

    public void setPhoneNumber(String phone) {
        phoneTextView.setText(phone);
    }

    /**
     * A null entry leaves the card unchanged. The address is built as province, city, area and
     * street joined with no separator, skipping empty or null parts. For example, "A", "", "B",
     * "C" gives "ABC".
     */
    public void setupWithDeliverToList(UserInfoData.DeliverToList deliverToList) {
        if (deliverToList == null)
            return;
        recipientsTextView.setText(deliverToList.getRecipient());
        recipientsPhoneTextView.setText(deliverToList.getPhone());
        StringBuilder address = new StringBuilder();
        String province = deliverToList.getProvince();
        if (!TextUtils.isEmpty(province))
            address.append(province);

        String city = deliverToList.getCity();
        if (!TextUtils.isEmpty(city))
            address.append(city);

        String area = deliverToList.getArea();
        if (!TextUtils.isEmpty(area))
            address.append(area);
        String street = deliverToList.getStreet();
        if (!TextUtils.isEmpty(street))
            address.append(street);
        addressTextView.setText(address.toString());
    }

}
