/*
 * Shows a row title in a TextView that cannot take focus, so D-pad navigation passes over it.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.graphics.Color;
import android.widget.TextView;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.data.MetroListData;

public class TitleHolder extends ViewHolderBase {
    private TextView titleView;
    public TitleHolder(TextView itemView) {
        super(itemView);
        titleView = itemView;
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
    }

    @Override
    public void bind(IModel item, int position) {
        MetroListData data = (MetroListData) item;
        // The background is reset to transparent on every bind, whatever the inflated layout set.
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setText(data.getTitle());
    }
}
