package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.InfoActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;

public class BottomLayout extends LinearLayout {

    private TextView hintView;
    private BottomBar bottomBar;

    public BottomLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_bottom_layout, this);
        setOrientation(VERTICAL);
        setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);

        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        hintView = (TextView) findViewById(R.id.textView);
        hintView.setVisibility(GONE);
        hintView.setFocusable(true);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), InfoActivity.class));
            }
        });
    }

    /**
     * Does nothing until ads data exists; the hint is shown only on the Sharp channel, with the
     * title of the last type 30 ad.
     */
    public void refreshAds() {
        GetADsData data = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (data == null) {
            return;
        }

        bottomBar.loadAds();

        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_SHARP)
            for (GetADsData.Content content : data.getContentList()) {
                if ("30".equals(content.getAdType())) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(content.getTitle());
                }
            }
    }
}
