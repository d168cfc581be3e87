package com.zalveno.qdguanghan.activity;

import com.zalveno.appbase.ICommCallback;

/**
 * Holds the loading activity that an ICommCallback reports to.
 */
public final class LoadingCallback implements ICommCallback {
    public final LoadingActivity loadingActivity;

    public LoadingCallback(LoadingActivity targetActivity) {
        this.loadingActivity = targetActivity;
    }
}
