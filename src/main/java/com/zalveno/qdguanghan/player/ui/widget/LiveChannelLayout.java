/*
 * Wraps the live channel menu in an inflated container layout and forwards each call to it
 * unchanged.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.PlayMaskChildBase;

public class LiveChannelLayout extends LinearLayout {

    private LiveChannelContainer liveContainer;

    public LiveChannelLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_menu_container, this);
        this.liveContainer = findViewById(R.id.menu_live_container);
    }

    public void onShown() {
        liveContainer.onShown();
    }

    public void restoreSelection() {
        liveContainer.restoreSelection();
    }

    /**
     * Key events go to the container first, but the return value comes only from LinearLayout's
     * own handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        liveContainer.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    public void setLiveEnabled(boolean enabled) {
        liveContainer.setLiveEnabled(enabled);
    }

    public void setMaskChild(PlayMaskChildBase base) {
        liveContainer.setMaskChild(base);
    }

    public void setPlayController(IPlayController controller) {
        liveContainer.setPlayController(controller);
    }
}
