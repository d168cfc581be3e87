/*
 * Static helpers over the connectivity and Wi-Fi services and the Java interface list. Methods
 * that take a Context use it for that call only, while getNetworkType uses the application context
 * stored by init, so init must run first or the null context throws. Address lookups walk the
 * interfaces in system order, return the first match, and give "" on no match or any exception.
 */
package com.zalveno.appbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state and addresses of this device. getNetworkType reads the context kept by init.
 */
public class NetUtils {
    private static Context context;

    public static void init(Context context) {
        NetUtils.context = context.getApplicationContext();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Available means a connection is possible; isConnected below asks whether one is
        // established.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0: Wi-Fi, 1: wired, -1: neither is connected.
     */
    public static int getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected())
            return -1;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 0;
        // Example: a connected mobile network is neither Wi-Fi nor Ethernet, so it also yields -1.
        return info.getType() == ConnectivityManager.TYPE_ETHERNET ? 1 : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static String getWifiName(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // The SSID is returned as WifiInfo gives it; the result is "" only when the manager or its
        // connection info is missing.
        return info == null ? "" : info.getSSID();
    }

    /**
     * The MAC address of the named interface, or of the first one that has one when the name is
     * null; "" when there is none.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (interfaceName != null && !interfaceName.equalsIgnoreCase(network.getName()))
                    continue;
                byte[] mac = network.getHardwareAddress();
                // Skipped even when it is the named interface, so an unknown name, or a name
                // without a MAC, gives "".
                if (mac == null || mac.length == 0)
                    continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac)
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6 as asked; "" when
     * there is none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // With useIPv4 false, every non-IPv4 address is accepted, which means the IPv6
                    // ones, the only other InetAddress type.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4)
                        continue;
                    String host = address.getHostAddress();
                    int scope = host.indexOf('%');
                    // An IPv6 host text can end in % followed by a scope id naming the interface;
                    // that suffix is cut off so only the address remains.
                    return scope < 0 ? host : host.substring(0, scope);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
