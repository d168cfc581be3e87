/*
 * A list row that inflates its layout once, keeps its text and mark views, and is filled by
 * setData with one delivery address. setData must run before a click can do anything useful,
 * because the click handler puts the stored address into the intent under the key address_edit. It
 * then starts AddressActivity, so the activity gets the same object the row shows.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.AddressActivity;

/**
 * A row of the personal centre's address list: recipient, phone and address, marked when it is
 * the default one. A click opens the address for editing.
 */
public class ItemPersonalAddress extends LinearLayout {
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private View defaultMark;
    /**
     * The address last passed to setData; it is null until then, and it is what a click sends on.
     */
    private UserInfoData.DeliverToList address;

    public ItemPersonalAddress(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_personal_address, this, true);
        nameText = (TextView) findViewById(R.id.personal_address_name);
        phoneText = (TextView) findViewById(R.id.personal_address_phone);
        addressText = (TextView) findViewById(R.id.personal_address_text);
        defaultMark = findViewById(R.id.personal_address_default);
        setOnClickListener(this::onItemClick);
    }

    public void setData(UserInfoData.DeliverToList address) {
        this.address = address;
        nameText.setText(address.getRecipient());
        phoneText.setText(address.getPhone());
        addressText.setText(address.getRegion());
        // GONE rather than INVISIBLE, so a row that is not the default takes no space for the
        // mark.
        defaultMark.setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
    }

    private void onItemClick(View view) {
        Intent intent = new Intent(getContext(), AddressActivity.class);
        // The address goes in as an extra object, so DeliverToList must be a type an Intent can
        // carry.
        intent.putExtra("address_edit", address);
        getContext().startActivity(intent);
    }
}
