package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.AboutActivity;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.activity.SearchActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.glide.GlideApp;

import com.zalveno.appbase.utils.NetUtils;

/**
 * The top bar has a search entry, a logo and a network icon, and registers with its Activity so
 * its receiver is removed on destroy.
 */
public class MainTopBar extends com.zalveno.tvui.widget.FocusRelativeLayout implements View.OnClickListener, IActivityObserver {

    private LinearLayout buttonGroup;

    // 网络状态
    private ImageView netStatusImage;
    private BroadcastReceiver netReceiver = null;

    private boolean simplifiedMode = false;

    public MainTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        unregisterNetReceiver();
    }

    /**
     * Observer registration only happens when the context is an ActivityBase; otherwise the
     * network receiver is never unregistered.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_main_top_bar, this);

        setFocusable(false);
        NetUtils.init(context);

        if (context instanceof ActivityBase) {
            ((ActivityBase) context).addObserver(this);
        }

        setGravity(Gravity.CENTER_VERTICAL);
        setFocusHighlightDrawable(0);
        setKeepFocus(false);
        LinearLayout searchLayout = findViewById(R.id.search_layout);
        searchLayout.setFocusable(true);
        searchLayout.setOnClickListener(this);

        //  加载右边背景 监听网络信号
        buttonGroup = findViewById(R.id.button_group);
        // This channel blocks all descendant focus and shows only the logos; netStatusImage stays
        // null, which is safe only because no receiver is registered.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            // 只显示logo , 不展示右侧区域
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            buttonGroup.setVisibility(GONE);
            loadRightLogo();
            simplifiedMode = true;
        } else {
            netStatusImage = findViewById(R.id.net_status_img);
            dimButtons(); // 变暗
            updateNetStatus(); // 更新网络状态
            registerNetReceiver(); // 监听网络状态
        }

        loadLogo();
    }

    private void loadLogo() {
        ImageView logoImg = findViewById(R.id.logo_img);
        GetADsData adData = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (adData == null) {
            return;
        }
        // Ad slot "60" supplies the left logo image; without cached ad data, the layout's default
        // logo stays.
        GetADsData.Content content = adData.getAdContent("60");
        if (content != null && !TextUtils.isEmpty(content.getImageUrl())) {
            try {
                GlideApp.with(getContext()).load(content.getImageUrl()).into(logoImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadRightLogo() {
        ImageView rightLogo = findViewById(R.id.rightLogo);
        rightLogo.setVisibility(VISIBLE);
        GetADsData adData = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (adData == null) {
            return;
        }
        // Ad slot "53" supplies the right logo, which is made visible even when no ad data exists.
        GetADsData.Content content = adData.getAdContent("53");
        if (content != null && !TextUtils.isEmpty(content.getImageUrl())) {
            try {
                GlideApp.with(getContext()).load(content.getImageUrl()).into(rightLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetReceiver() {
        // The null check keeps the receiver from being registered twice; unregisterNetReceiver
        // resets it so it can register again.
        if (netReceiver == null) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateNetStatus();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(netReceiver, intentFilter);
        }
    }

    private void dimButtons() {
        for (int i = 0; i < buttonGroup.getChildCount(); ++i) {
            buttonGroup.getChildAt(i).setAlpha(0.5f);
        }
    }

    private void updateNetStatus() {
        // Type 0 shows the wifi icon, 1 shows the wired icon, and any other value shows the
        // disconnected icon.
        if (NetUtils.getNetworkType() == 0) {
            netStatusImage.setImageResource(R.drawable.newui_wifi_connected);
        } else if (NetUtils.getNetworkType() == 1) {
            netStatusImage.setImageResource(R.drawable.newui_local_connected);
        } else {
            netStatusImage.setImageResource(R.drawable.newui_wifi_disconnect);
        }
    }

    private void unregisterNetReceiver() {
        if (netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    /**
     * The logo is not given this listener anywhere in the code shown, so only the search layout
     * triggers it.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.logo_img:
                intent = new Intent(getContext(), AboutActivity.class);
                break;
            case R.id.search_layout:
                intent = new Intent(getContext(), SearchActivity.class);
                break;
            default:
                return;
        }
        getContext().startActivity(intent);
    }

    public boolean isSimplifiedMode() {
        return simplifiedMode;
    }
}
