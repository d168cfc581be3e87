/*
 * Holds ad addresses read from the "adUrls" and "adVideo" objects of a JSON response and rebuilds
 * the ad-video link with caller values. buildUrl splits a link on ';': the first segment without
 * '=' is copied as is, and later such segments are URL-encoded. A key=value segment takes the
 * caller's value when the key is in params and keeps its own value otherwise, encoded either way.
 */
package com.zalveno.appbase.prj.programinfo.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdLinksData extends Model {
    private String boot = "";
    private String bootFlash = "";
    private String recommend = "";
    private String playStop = "";
    private String broadcastControlAd1 = "";
    private String broadcastControlAd2 = "";
    private String broadcastControlAd3 = "";
    private String broadcastControlAd4 = "";
    private String broadcastControlAd5 = "";
    private String adVideo1 = "";

    /**
     * A key is added only for a non-null argument, so a null argument leaves that key's existing
     * value in the link.
     */
    private static Map<String, String> buildParams(String userid,
            String columnid, String programid, String featureid) {

        Map<String, String> params = new HashMap<String, String>();
        if (userid != null) {
            params.put("userid", userid);
        }
        if (columnid != null) {
            params.put("columnid", columnid);
        }
        if (programid != null) {
            params.put("programid", programid);
        }
        if (featureid != null) {
            params.put("featureid", featureid);
        }
        return params;
    }

    /**
     * Rebuilds a ';'-separated link, URL-encoding its parts and replacing
     * the values of keys found in params.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // A null or empty link gives null, not an empty string.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String[] partUrls = url.split(";");
        String partUrl;
        for (int i = 0; i < partUrls.length; i++) {
            partUrl = partUrls[i];
            try {
                // The test is > 0, so a segment starting with '=' has no key and is treated as a
                // plain segment.
                if (partUrl.indexOf("=") > 0) {
                    // Only the first two pieces are used; for "a=b=c" the value written is "b".
                    String[] arr = partUrl.split("=");
                    if (params.containsKey(arr[0])) {
                        builder.append(arr[0]);
                        builder.append("=");
                        builder.append(URLEncoder.encode(params.get(arr[0]),
                                "UTF-8"));
                    } else {
                        builder.append(arr[0]);
                        builder.append("=");
                        // For "key=", split drops the trailing empty piece and leaves one element,
                        // so only "key=" is written.
                        if (1 < arr.length) {
                            builder.append(URLEncoder.encode(arr[1], "UTF-8"));
                        }
                    }
                } else {
                    // The first plain segment is copied unencoded, keeping characters such as ':'
                    // and '/' that encoding would escape.
                    if (i == 0) {
                        builder.append(partUrl);
                    } else {
                        // A leading '/' stays literal and only the rest is encoded, e.g. "/a b"
                        // becomes "/a+b".
                        if (partUrl.indexOf("/") == 0) {
                            builder.append("/");
                            builder.append(URLEncoder.encode(
                                    partUrl.substring(1), "UTF-8"));
                        } else {
                            builder.append(URLEncoder.encode(partUrl, "UTF-8"));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                builder.append(partUrl);
            }
            // ';' goes only between segments; since split drops trailing empty segments, a
            // trailing ';' in the input does not reappear.
            if (i < partUrls.length - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    @Override
    public boolean fromJson(JSONObject jsonObj) {
        // When "adUrls" or "adVideo" is missing, the matching fields keep their previous values,
        // which start out empty.
        if (super.fromJson(jsonObj)) {
            JSONObject adUrls = jsonObj.optJSONObject("adUrls");
            if (adUrls != null) {
                boot = adUrls.optString("boot", "");
                bootFlash = adUrls.optString("boot_flash", "");
                recommend = adUrls.optString("recommend", "");
                playStop = adUrls.optString("play_stop", "");
                broadcastControlAd1 = adUrls.optString("broadcast_control_ad1",
                        "");
                broadcastControlAd2 = adUrls.optString("broadcast_control_ad2",
                        "");
                broadcastControlAd3 = adUrls.optString("broadcast_control_ad3",
                        "");
                broadcastControlAd4 = adUrls.optString("broadcast_control_ad4",
                        "");
                broadcastControlAd5 = adUrls.optString("broadcast_control_ad5",
                        "");
            }
            JSONObject adVideo = jsonObj.optJSONObject("adVideo");
            if (adVideo != null) {
                // Only this value is trimmed; it is the link getAdLinkUrl rebuilds.
                adVideo1 = adVideo.optString("ad_video1", "").trim();
            }
            return true;
        }
        return false;
    }

    /**
     * Gives null when no ad_video1 link has been parsed.
     */
    public String getAdLinkUrl(String userId, String columnId,
            String programId, String featureId) {
        return buildUrl(adVideo1, buildParams(userId, columnId, programId,
                featureId));
    }
}
