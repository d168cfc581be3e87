/*
 * Maps the reason extra of the system close-dialogs broadcast to listener calls: homekey to
 * onHomePressed, recentapps to onHomeLongPressed, anything else ignored. startWatch registers one
 * receiver on the given context and stopWatch removes it, so each start must be paired with a stop
 * before that context goes away.
 */
package com.zalveno.appbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed (or long pressed, opening the recent apps),
 * from the system's close-dialogs broadcast, between startWatch and stopWatch.
 */
public class HomeWatcher {
    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // A second start while watching does nothing, so a duplicate receiver is never registered.
        if (receiver != null)
            return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // The listener is read on each delivery, so it can be set or changed while
                // watching; a broadcast without a reason is ignored.
                if (listener == null || reason == null)
                    return;
                if (reason.equals("homekey"))
                    listener.onHomePressed();
                else if (reason.equals("recentapps"))
                    listener.onHomeLongPressed();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
