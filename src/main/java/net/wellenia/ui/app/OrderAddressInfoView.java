/*
 * Inflates the order address layout into this frame and switches between three panels: a phone
 * panel, an address panel showing recipient, phone and address, and an edit panel. Callers pick a
 * panel with the show methods and then fill it through setPhoneNumber or setupWithDeliverToList.
 * One click listener is shared by the edit panel and the add button. getFocusId tells a caller
 * which view to focus.
 */
package net.wellenia.ui.app;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.bylshop.R;

public class OrderAddressInfoView extends FrameLayout {

    private LinearLayout phoneLinearLayout;
    private RelativeLayout addressLayout;
    private LinearLayout editLayout;
    private Button addButton;
    private TextView phoneText;
    private TextView recipientsText;
    private TextView recipientsPhoneText;
    private TextView addressText;

    public OrderAddressInfoView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the inflated views become children of this frame; the
        // findViewById lookups below depend on that and must run after it.
        LayoutInflater.from(context).inflate(R.layout.layout_order_address_info, this, true);
        this.setFocusable(true);
        // The frame is focusable but takes focus only when none of its descendants, such as the
        // add button, will take it.
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        phoneLinearLayout = (LinearLayout) findViewById(R.id.address_info_phone_linLay);
        addressLayout = (RelativeLayout) findViewById(R.id.address_info_relLay);
        editLayout = (LinearLayout) findViewById(R.id.address_info_edit_linLay);
        phoneText = (TextView) findViewById(R.id.address_info_phone_tv);
        addButton = (Button) findViewById(R.id.address_info_add_btn);
        recipientsText = (TextView) findViewById(R.id.address_info_recipients_tv);
        recipientsPhoneText = (TextView) findViewById(R.id.address_info_recipients_phone_tv);
        addressText = (TextView) findViewById(R.id.address_info_address_tv);
    }

    /**
     * Each show method makes exactly one of the three panels visible and hides the other two; the
     * add button's own visibility is left unchanged.
     */
    public void showPhoneView() {
        phoneLinearLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    public void showAddressView() {
        addressLayout.setVisibility(View.VISIBLE);
        phoneLinearLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    public void showEditView() {
        editLayout.setVisibility(View.VISIBLE);
        addressLayout.setVisibility(View.GONE);
        phoneLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Only the add button's own visibility is checked, not whether its enclosing panel is shown;
     * -1 means there is no focus target.
     */
    public int getFocusId() {
        if (addButton.getVisibility() == View.VISIBLE) {
            return addButton.getId();
        }
        return -1;
    }

    /**
     * A null listener is ignored, so it cannot be used to clear listeners already set.
     */
    public void setOnAddressLayoutClickListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        editLayout.setOnClickListener(listener);
        addButton.setOnClickListener(listener);
    }

    public void setPhoneNumber(String phoneNumber) {
        phoneText.setText(phoneNumber);
    }

    /**
     * A null argument returns early and leaves all texts as they were.
     */
    public void setupWithDeliverToList(UserInfoData.DeliverToList deliverToList) {
        if (deliverToList == null) {
            return;
        }
        recipientsText.setText(deliverToList.getRecipient());
        recipientsPhoneText.setText(deliverToList.getPhone());
        // Parts are joined with no separator and empty or null parts are skipped: province "A",
        // city "B", an empty area and street "C" give "ABC".
        String address = "";
        String province = deliverToList.getProvince();
        if (!TextUtils.isEmpty(province)) {
            address += province;
        }
        String city = deliverToList.getCity();
        if (!TextUtils.isEmpty(city)) {
            address += city;
        }
        String district = deliverToList.getArea();
        if (!TextUtils.isEmpty(district)) {
            address += district;
        }
        String detail = deliverToList.getStreet();
        if (!TextUtils.isEmpty(detail)) {
            address += detail;
        }
        addressText.setText(address);
    }
}
