/*
 * Keeps an offset between the local clock and the server clock, so getServerTimeMillis can report
 * server time. requestServerTime sends one GetServerTime request at a time; success stores the
 * offset and starts a check loop every 5000 ms, and failure retries after 5000 ms. setContext and
 * setConfig must be called before the first request. The single instance is created lazily through
 * the holder class.
 */
package com.zalveno.appbase.prj.bmtv.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetServerTimeData;
import com.zalveno.appbase.prj.bmtv.protocol.GetServerTime;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;

/**
 * 同步服务器时间
 */
public class TimeHelper {
    private Context context;
    private IProtocolConfig config;
    private final String tag = "TimeHelper";
    /**
     * 访问服务器时间失败后延迟重试的时间间隔
     */
    private final int retryDelayMs = 5000;

    /**
     * 距上次同步超过这个间隔，则重新请求服务器时间
     */
    private final int staleThresholdMs = 6000;

    private long timeOffset = 0;
    private long lastSyncTime = 0;
    private AppBaseHandler handler;
    private GetServerTime serverTimeRequest = null;

    private TimeHelper() {
        handler = new AppBaseHandler(new IAppBaseCallback() {

            @Override
            public void onProtocolSucceed(IProtocol protocol) {
                GetServerTimeData data = (GetServerTimeData) protocol.getModel();

                long serverTime = data.getServerTime();
                if (serverTime != 0) {
                    // The offset is local minus server: a local time of 1,000,500 and a server
                    // time of 1,000,000 give 500. A zero server time keeps the old offset but
                    // still counts as a sync.
                    timeOffset = (System.currentTimeMillis() - serverTime);
                }
                lastSyncTime = System.currentTimeMillis();
                scheduleRefresh();
            }

            @Override
            public void onHttpFailed(IProtocol protocol) {
                onProtocolFailed(protocol);
            }

            @Override
            public void onProtocolFailed(IProtocol protocol) {
                // Each failure posts another retry, until a request succeeds or stopRefresh
                // removes the pending one.
                handler.postDelayed(syncRunnable, retryDelayMs);
            }
        });
    }

    private static class TimeHelperHandler {
        private static TimeHelper INSTANCE = new TimeHelper();
    }

    public static TimeHelper getInstance() {
        return TimeHelperHandler.INSTANCE;
    }

    private Runnable syncRunnable = new Runnable() {

        @Override
        public void run() {
            requestServerTime();
        }
    };

    private Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();

            // The loop reposts every 5000 ms against a 6000 ms limit, so a new request is sent
            // only when a check runs more than 1000 ms late or the local clock jumps forward.
            long millis = currentTime - lastSyncTime;

            // 间隔过长，重新同步
            if (millis > staleThresholdMs) {
                requestServerTime();
            } else {
                lastSyncTime = System.currentTimeMillis();
                scheduleRefresh();
            }
        }
    };

    private void cancelRequest() {
        if (serverTimeRequest != null) {
            serverTimeRequest.cancel();
            serverTimeRequest = null;
        }
    }

    public void scheduleRefresh() {
        handler.postDelayed(checkRunnable, retryDelayMs);
    }

    public void stopRefresh() {
        cancelRequest();
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(syncRunnable);
    }

    /**
     * 获取服务器时间
     */
    public long getServerTimeMillis() {
        // Before any successful sync the offset is 0, so this returns plain local time.
        return System.currentTimeMillis() - timeOffset;
    }

    /**
     * 重新请求服务器时间
     */
    public void requestServerTime() {
        if (context == null || config == null) {
            throw new NullPointerException("both mContext and mConfig can't be null");
        }

        // Cancelling first keeps at most one tracked request in flight.
        cancelRequest();

        serverTimeRequest = new GetServerTime(context, config);
        serverTimeRequest.execute(handler);
    }

    public void setConfig(IProtocolConfig config) {
        this.config = config;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
