/*
 * Holds a BottomLayout row and refreshes its ads on every bind, and again whenever an
 * EVENT_BOTTOM_EDGE string event arrives on the default EventBus. When the context is an
 * ActivityBase, the holder observes that activity: it subscribes at construction, unsubscribes on
 * stop and subscribes again on resume. With any other context it never subscribes.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.qdguanghan.activity.ActivityBase;
import com.zalveno.qdguanghan.ui.BottomLayout;
import com.zalveno.utils.EventEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainBottomHolder extends ViewHolderBase implements IActivityObserver {
    BottomLayout bottomLayout;
    /**
     * Tracks whether the holder is on the bus. EventBus throws when a subscriber registers twice,
     * so every register and unregister call checks this flag.
     */
    private boolean registered;
    public MainBottomHolder(BottomLayout itemView) {
        super(itemView);
        bottomLayout = itemView;
        // The row fills the width and wraps its height.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(layoutParams);
        if(itemView.getContext() instanceof ActivityBase) {
           ((ActivityBase) itemView.getContext()).addObserver(this);
           EventBus.getDefault().register(this);
           registered = true;
        }
    }
    @Override
    public void bind(IModel item, int position) {
        bottomLayout.refreshAds();
    }
    @Override
    public void onActivityCreated(Activity activity) {}
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityResumed(Activity activity) {
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
    }
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }
    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Subscribe
    public void onEvent(String event) {
        EventEnum enumEvent = EventEnum.parse(event);
        // Only the bottom-edge event has an effect; every other parsed event is ignored.
        switch (enumEvent) {
            case EVENT_BOTTOM_EDGE: {
                bottomLayout.refreshAds();
                break;
            }
        }
    }
}
