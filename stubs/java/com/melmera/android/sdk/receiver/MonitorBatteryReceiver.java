package com.melmera.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Stand-in for the melmera P2P SDK's battery receiver (the SDK's own class, absent from the tree),
 * written from SDKInterface: hands each battery level change, in percent, to its listener.
 */
public class MonitorBatteryReceiver extends BroadcastReceiver {

    public interface OnBatteryValueListener {
        void onBatteryValueChanged(int batteryValue);
    }

    private final OnBatteryValueListener listener;

    public MonitorBatteryReceiver(OnBatteryValueListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            listener.onBatteryValueChanged(level * 100 / scale);
        }
    }
}
