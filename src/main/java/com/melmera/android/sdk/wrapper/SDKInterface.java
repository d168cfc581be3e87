/*
 * Wraps a native library behind JNI methods and feeds it device state. init passes the package
 * name and limits to the native initializer, pushes the current network type, registers two
 * broadcast receivers whose callbacks forward battery level and connectivity type to the native
 * setters, and starts a shared timer that re-reads the network type periodically. release stops
 * the receivers and timer before the native release call. Static helpers build URL-encoded query
 * arguments, and the loading methods copy a .so file to a fresh path and load that copy.
 */
package com.melmera.android.sdk.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.melmera.android.sdk.receiver.MonitorBatteryReceiver;
import com.melmera.android.sdk.receiver.SupervisorNetworkReceiver;
import com.melmera.android.sdk.util.FileUtil;
import com.melmera.android.sdk.util.LogUtil;
import com.melmera.android.sdk.util.NetworkUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SDK接口底层封装
 */
public class SDKInterface {

    /**
     * Held so the unregister methods can pass the same instance back to the Context; both stay
     * null until their register method runs.
     */
    private MonitorBatteryReceiver mBatteryReceiver;
    private SupervisorNetworkReceiver mNetworkReceiver;

    /**
     * Applies URLEncoder's form encoding, then turns the escapes for ( ) ' ! ~ back into literal
     * characters and '+' into %20. For example "a b(c)" encodes to "a+b%28c%29" and ends as
     * "a%20b(c)". If UTF-8 were unsupported, the input is returned unencoded.
     */
    static public String encodeURIComponent(String s) {
        String result = null;
        try {
            result = URLEncoder.encode(s, "UTF-8")
                    .replaceAll("\\%28", "(")
                    .replaceAll("\\%29", ")")
                    .replaceAll("\\+", "%20")
                    .replaceAll("\\%27", "\'")
                    .replaceAll("\\%21", "!")
                    .replaceAll("\\%7E", "~");

            // This exception should never occur.
        } catch (UnsupportedEncodingException e) {
            result = s;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds "&arg=" followed by one encoded string. The pair param=uuid is used only when both
     * are non-empty, and each entry of others is appended as &key=value in the map's iteration
     * order. For param "id", uuid "u1" and others {k=v}, arg is "id=u1&k=v" and the result is
     * "&arg=id%3Du1%26k%3Dv". With only others, arg begins with "&"; with neither, the result is
     * empty.
     */
    public static  String getArgString(String param, String uuid, HashMap<String,String> others) {
        String args = "";
        String arg = "";
        if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(uuid)) {
            arg = param + "=" + uuid;
            args +="&arg=";
        }
        if (others != null && others.size() > 0) {
            // Adds the prefix only if the param pair did not, so it appears once.
            if (!args.contains("&arg=")) {
                args +="&arg=";
            }
            for (Map.Entry<String, String> entry : others.entrySet()) {
                arg += "&";
                arg += entry.getKey() + "=";
                arg += entry.getValue();
            }
        }
        args = args + encodeURIComponent(arg);
        return args;
    }

    /**
     * Static, so one polling task is shared by all instances; startMonitorService creates it only
     * while null, and release cancels and clears it.
     */
    private static Timer timer = null;

    private String getSystemTime() {
        Date date = new Date();
        // The trailing hyphen separates the timestamp from the random number that reloadJniLibrary
        // appends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss-");
        return sdf.format(date);
    }

    //systemApi
    public native int initMelmera(String packageName, String appKey, int appId, int maxCpu, int ipAccelerationType, int maxSpace);

    public native int checkIsCoreThread(String threadId);

    public void init(Context context, String appKey, int appId, int maxCpu, int ipAccelerationType, int maxSpace) {
        initMelmera(context.getPackageName(), appKey, appId, 0, 0, maxSpace);
        // Gives native code a network type before the first broadcast or timer tick arrives.
        setNetWork(NetworkUtil.getNetWorkType(context));
        registerBatteryValueListener(context);
        registerNetworkStatusListener(context);
        startMonitorService(context);
    }

    public void release(Context context) {
        unregisterBatteryValueListener(context);
        unregisterNetworkStatusListener(context);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Receivers and the timer are stopped first, so no callback reaches native code after release.
        releaseMelmera();
    }

    public native int releaseMelmera();
    //systemApi
    public native int setNetWork(int netType);
    public native int setBattery(int battery);

    public native String getUrl(String type, String urlOld);

    public native String getUrlV1(String type, String oldUrl, String args);
    public native String versionMelmera();
    public native String versionJni();

    public native int setQuota(int maxSpace);

    public void startMonitorService(final Context context){
        if (timer == null) {
            timer = new Timer();
            // First run after 5 s, then every 10 s, so the network type is refreshed even when no
            // connectivity broadcast arrives.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int type = NetworkUtil.getNetWorkType(context);
                    SDKInterface.this.setNetWork(type);
                }
            }, 5000, 10000);
        }
    }

    public void registerNetworkStatusListener(Context context) {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mBatteryReceiver = new MonitorBatteryReceiver(new MonitorBatteryReceiver.OnBatteryValueListener() {
            @Override
            public void onBatteryValueChanged(int batteryValue) {
                SDKInterface.this.setBattery(batteryValue);
            }
        });
        context.registerReceiver(mBatteryReceiver, batteryFilter);
    }

    public void unregisterNetworkStatusListener(Context context) {
        if (mBatteryReceiver != null) {
            context.unregisterReceiver(mBatteryReceiver);
        }
    }

    public void registerBatteryValueListener(Context context) {
        mNetworkReceiver = new SupervisorNetworkReceiver(new SupervisorNetworkReceiver.OnNetworkStatusListener() {
            @Override
            public void onNetworkStatusChanged(int netType) {
                SDKInterface.this.setNetWork(netType);
            }
        });
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mNetworkReceiver, networkFilter);
    }

    public void unregisterBatteryValueListener(Context context) {
        if (mNetworkReceiver != null) {
            context.unregisterReceiver(mNetworkReceiver);
        }
    }

    public boolean reloadJniLibrary(String libPath) {

        File file = new File(libPath);

        // Random suffix keeps names distinct when reloads happen within the same second.
        int id = Math.abs(new Random().nextInt()) % 1000;
        String path = libPath;
        try {
            if ( file.exists() ) {
                // The copy, not the original, is loaded, so each call loads a file at a new path.
                path = libPath + "-" + getSystemTime() + id;

                LogUtil.debug("p2p", "rename jni Library to : " + path);
                FileUtil.copyFile(libPath, path);
                LogUtil.debug("p2p", "reload jni library path: " + path);
                System.load(path);
                // The finally block still runs here, so the copy is deleted after a successful
                // load as well.
                return true;

            }
            else {
                LogUtil.debug("p2p", "error cannot find jni library : " + libPath);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            // the loaded copy is no longer needed on disk
            file = new File(path);
            // Only a copied path differs from libPath, so the original library is never deleted
            // here.
            if (path.compareTo(libPath) != 0 && file.exists()) {
                LogUtil.debug("p2p", "delete reload jni library : " + path);

                file.delete();
            }
        }

        // Reached when the file is missing or when copying or loading threw.
        return false;
    }

    public void loadLibrary(final Context context, boolean inThread) {

        Thread t = new Thread() {
            @Override
            public void run() {
                // The library is expected under a fixed name in the app's private files directory.
                String fileName = "/data/data/" + context.getPackageName() + "/files/libys-jni.so";
                reloadJniLibrary(fileName);
            }
        };

        // With inThread true, run() executes the body synchronously on the caller's thread;
        // otherwise start() runs it on a new thread and this method returns at once.
        if ( inThread ) {
            t.run();
        }
        else {
            t.start();
        }
    }

}
