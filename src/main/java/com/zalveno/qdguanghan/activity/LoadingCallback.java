package com.zalveno.qdguanghan.activity;

import com.zalveno.appbase.ICommCallback;
import com.zalveno.appbase.utils.Log;

/**
 * Answer of the OEM FETCH_TOKEN action to the loading activity. It is posted through the
 * activity's handler, so the registration or the finish runs on the main thread.
 */
public final class LoadingCallback implements ICommCallback {
    public final LoadingActivity loadingActivity;

    public LoadingCallback(LoadingActivity targetActivity) {
        this.loadingActivity = targetActivity;
    }

    @Override
    public void onCallback(String notify, int result, Object data) {
        Log.d("LoadingActivity", "onJSYD:FETCH_TOKEN result=" + result);
        loadingActivity.messageHandler.obtainMessage(LoadingActivity.MSG_NOT_LOGIN,
                data == null || "".equals(data) ? 0 : 1, 0).sendToTarget();
    }
}
