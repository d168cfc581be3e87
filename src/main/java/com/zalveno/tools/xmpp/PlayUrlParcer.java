/*
 * Builds an Intent from a JSON description and sends it as an activity start, service start or
 * broadcast. It returns true once the intent has been dispatched. It returns false when the JSON
 * has no start_type or any step outside the per-entry loops throws, so a malformed string and a
 * failing start call both come back as false. Entries in extras and flags are read one by one, and
 * a bad entry is skipped without stopping the rest.
 */
package com.zalveno.tools.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayUrlParcer {
    public static boolean startFromPlayUrl(Context context, String playurl) {
        try {
            JSONObject jsonObject = new JSONObject(playurl);
            if (jsonObject.has("start_type")) {
                // start by start_type.
                Intent intent = new Intent();
                String actionName = jsonObject.optString("action_name", "");
                String packageName = jsonObject.optString("package_name", "");
                String className = jsonObject.optString("class_name", "");
                if (actionName.length() > 0) {
                    // These two actions set no intent action; the name travels in the "action"
                    // extra and the intent targets ZalvenoPlayerActivity.
                    if (actionName.equals("com.zalveno.action.player") || actionName.equals("com.zalveno.action.channels"))
                    {
                        intent.putExtra("action", actionName);
                        intent.putExtra("showToastOnExit", true);
                        intent.setClass(context, ZalvenoPlayerActivity.class);
                    }
                    else
                    {
                        intent.setAction(actionName);
                    }
                }
                if (packageName.length() > 0) {
                    // setClassName replaces any component set above, so a package_name overrides
                    // the player redirect.
                    intent.setClassName(packageName, className);
                }
                if (jsonObject.has("extras")) {
                    JSONArray extraJsons = jsonObject.getJSONArray("extras");
                    for (int i = 0; i < extraJsons.length(); i++) {
                        try {
                            JSONObject extrasObject = extraJsons.getJSONObject(i);
                            String key_name = extrasObject.getString("key_name");
                            String key_value = extrasObject.getString("key_value");
                            // Every extra is stored as a String, e.g.
                            // {"key_name":"id","key_value":"5"} puts the text "5", not a number.
                            intent.putExtra(key_name, key_value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonObject.has("flags")) {
                    JSONArray flagsJsons = jsonObject.getJSONArray("flags");
                    for (int i = 0; i < flagsJsons.length(); i++) {
                        try {
                            JSONObject flagsObject = flagsJsons.getJSONObject(i);
                            int key_value = Integer.parseInt(flagsObject.getString("key_value"));
                            // Flags accumulate by bitwise OR with any set earlier; a key_value
                            // that is not a decimal integer is skipped.
                            intent.addFlags(key_value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Compared ignoring case; any other value, including an empty one, sends a
                // broadcast.
                String startType = jsonObject.getString("start_type");
                if ("start_activity".equalsIgnoreCase(startType)) {

                    // if you are sending an intent from any non-activity context, the FLAG_ACTIVITY_NEW_TASK flag must be set:
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                } else if ("start_service".equalsIgnoreCase(startType)) {
                    context.startService(intent);
                } else {
                    context.sendBroadcast(intent);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
