/*
 * Inflates an icon and a name into a vertical, focusable layout and exposes setters for both;
 * setTimeRange enables or disables it against the current clock.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.bylshop.R;

/**
 * A button of the product detail: an icon over a name. A time-limited sale gives it a time range
 * (milliseconds); outside the range the button is disabled. A 0..0 range means no limit.
 */
public class DetailButtonView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;

    public DetailButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        LayoutInflater.from(context).inflate(R.layout.view_detail_button, this, true);
        iconView = (ImageView) findViewById(R.id.detail_button_icon);
        nameView = (TextView) findViewById(R.id.detail_button_name);
    }

    public void setIconView(int resId) {
        iconView.setImageResource(resId);
    }

    public void setNameView(String name) {
        nameView.setText(name);
    }

    public void setNameView(int resId) {
        nameView.setText(resId);
    }

    public void setTimeRange(long startTime, long endTime) {
        long now = System.currentTimeMillis();
        // Both ends are inclusive and checked once, at the call; the button does not change by
        // itself later. Example: start 1000 and end 2000 enable it at now 1500 and disable it at
        // 2500.
        setEnabled((startTime == 0 && endTime == 0) || (now >= startTime && now <= endTime));
    }
}
