/*
 * A clickable row that inflates its own layout and makes the whole row the click target. A click
 * starts AddressActivity with no extras, so that screen gets no address to edit.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.AddressActivity;

/**
 * The row after the addresses of the personal centre: a click opens a new address.
 */
public class ItemPersonalAddAddress extends LinearLayout {

    public ItemPersonalAddAddress(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_personal_add_address, this, true);
        // The listener starts the activity from the context that built the row.
        setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        getContext().startActivity(new Intent(getContext(), AddressActivity.class));
    }
}
