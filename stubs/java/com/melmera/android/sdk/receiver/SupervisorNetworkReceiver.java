package com.melmera.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmera.android.sdk.util.NetworkUtil;

/**
 * Stand-in for the melmera P2P SDK's connectivity receiver (the SDK's own class, absent from the
 * tree), written from SDKInterface: hands the network type to its listener on each change.
 */
public class SupervisorNetworkReceiver extends BroadcastReceiver {

    public interface OnNetworkStatusListener {
        void onNetworkStatusChanged(int netType);
    }

    private final OnNetworkStatusListener listener;

    public SupervisorNetworkReceiver(OnNetworkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onNetworkStatusChanged(NetworkUtil.getNetWorkType(context));
    }
}
