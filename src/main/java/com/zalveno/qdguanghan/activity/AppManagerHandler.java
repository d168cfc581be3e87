/*
 * Runs on the main looper, so showStorageInfo touches views on the UI thread whichever thread
 * sends the message; other message codes are ignored.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 20000, sent by AppManagerActivity after a package change: the storage figures are shown
 * again.
 */
class AppManagerHandler extends Handler {
    private final AppManagerActivity activity;

    AppManagerHandler(AppManagerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 20000) {
            activity.showStorageInfo();
        }
    }
}
