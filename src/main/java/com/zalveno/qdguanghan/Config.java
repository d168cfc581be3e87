/*
 * Answers the protocol layer's questions (server URL, client id, app key) and the app's own,
 * reading the server, channel and VOD addresses from system properties on each call so the
 * defaults apply whenever a property is unset. Several values derive from others: the action,
 * about and default VOD URLs from the server URL, and the channel code and update suffix from the
 * channel.
 */
package com.zalveno.qdguanghan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.data.ChannelEnum;

import java.util.UUID;

/**
 * The app's settings: the business server every request is built with, the channel the app is
 * built for, and the names the app gives itself to the update and statistics servers.
 * The server address is the system property "bylshop.server.url", the channel (a ChannelEnum name)
 * "bylshop.channel", the address of the VOD streams "bylshop.vod.url".
 */
public class Config implements IProtocolConfig {
    private static final Config instance = new Config();
    /**
     * Random for each process, so a device whose MAC address can't be read gets a different client
     * id each time the app starts.
     */
    private final String startId = UUID.randomUUID().toString();

    private Config() {
    }

    public static Config getInstance() {
        return instance;
    }

    @Override
    public String getServerUrl() {
        return System.getProperty("bylshop.server.url", "http://127.0.0.1:8080/bmtv/");
    }

    /**
     * The device's id, sent as its tvid: the MAC address, or where the system hides it an id made
     * when the app started.
     */
    @Override
    public String getClientId() {
        String mac = NetUtils.getMacAddress(null);
        return mac.isEmpty() ? startId : mac;
    }

    @Override
    public String getAppKey() {
        return "bylshop";
    }

    public ChannelEnum getChannel() {
        // valueOf throws IllegalArgumentException when the property names no ChannelEnum constant.
        return ChannelEnum.valueOf(System.getProperty("bylshop.channel", ChannelEnum.CHANNEL_OFFICIAL.name()));
    }

    /**
     * The channel's code, e.g. "official" for CHANNEL_OFFICIAL.
     */
    public String getChannelCode() {
        // Assumes every constant's name begins with CHANNEL_; that prefix is cut off and the rest
        // lowered.
        return getChannel().name().substring("CHANNEL_".length()).toLowerCase();
    }

    /**
     * A channel of a partner rather than the official one: the statistics count it and the update
     * server is asked for its own version.
     */
    public boolean isSupported() {
        return getChannel() != ChannelEnum.CHANNEL_OFFICIAL;
    }

    public String getAppId() {
        return "bylshop";
    }

    public String getAppName() {
        return "BylShop";
    }

    public String getUpdateConfigName() {
        return "bylshop";
    }

    public String getUpdatePrefix() {
        return getAppName();
    }

    public boolean hasUpdateSuffix() {
        // The update name carries the channel code as a suffix only for a channel other than the
        // official one.
        return isSupported();
    }

    public String getUpdateSuffix() {
        return getChannelCode();
    }

    /**
     * The server's action page; its directory also serves the pages a phone opens from a QR code.
     */
    public String getActionUrl() {
        // Plain concatenation, so the server URL must end in a slash, as the default does, for
        // action.do to land inside the server's directory.
        return getServerUrl() + "action.do";
    }

    /**
     * The address on the business server's host of a page the code names by a host of its own.
     */
    public String adjustUrl(String url) {
        Uri server = Uri.parse(getServerUrl());
        // Only the scheme and authority are replaced, while path, query and fragment stay: a page
        // at /b/c?x=1 on another host becomes /b/c?x=1 on the server's host and port, without the
        // server's own path.
        return Uri.parse(url).buildUpon().scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority()).build().toString();
    }

    public String getAboutImageUrl() {
        return getServerUrl() + "about.png";
    }

    /**
     * The page the offline dialog shows when its ad has none.
     */
    public String getDefaultUrl() {
        return "about:blank";
    }

    /**
     * The user id the device registration gave.
     */
    public String getUserId() {
        return TVRegistrationData.getUserId();
    }

    /**
     * The search screen's layout: 1 the second layout, else the first.
     */
    public int getDefaultMode() {
        // Always 0, so the first layout is used.
        return 0;
    }

    /**
     * Opens the network settings; false when no app can show them.
     */
    public boolean isAppAvailable(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it; resolving first
        // avoids ActivityNotFoundException when no app handles the action.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null)
            return false;
        context.startActivity(intent);
        return true;
    }

    /**
     * Where the VOD streams of a content's zp/zm parameters are.
     */
    public String getVodUrl() {
        // Without the property, the streams sit in the vod/ directory under the server URL.
        return System.getProperty("bylshop.vod.url", getServerUrl() + "vod/");
    }
}
