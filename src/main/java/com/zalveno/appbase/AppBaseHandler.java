/*
 * Carries a protocol's outcome to the main thread and hands it to one callback, until release ends
 * delivery for good.
 */
package com.zalveno.appbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Turns the messages of AppBaseReq into calls of its callback: what=1 a delivered response
 * (succeeded or failed as the protocol says), what=0 an HTTP error; obj is the protocol.
 */
public class AppBaseHandler extends Handler {
    private IAppBaseCallback callback;

    public AppBaseHandler(IAppBaseCallback callback) {
        // The main looper makes every callback run on the UI thread, whichever thread posts the
        // message.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops each message that arrives after release has cleared the callback, and any message
        // whose obj is not a protocol.
        if (callback == null || !(msg.obj instanceof IProtocol))
            return;
        IProtocol protocol = (IProtocol) msg.obj;
        if (msg.what == 1) {
            if (protocol.isSucceeded())
                callback.onProtocolSucceed(protocol);
            else
                callback.onProtocolFailed(protocol);
        } else if (msg.what == 0) {
            callback.onHttpFailed(protocol);
        }
    }

    /**
     * Drops pending messages and the callback, so a closed screen gets no late result.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        callback = null;
    }
}
