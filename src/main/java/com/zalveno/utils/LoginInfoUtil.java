/*
 * Stores and reads login state in the private "Login" SharedPreferences file, and decides whether
 * a login is needed and how to start one. Each method opens that file again from the given
 * Context, and writes use commit, so they finish before the method returns. On the CHANNEL_BFGW
 * channel, results also depend on OEMManager. The phone number falls back to an OEM query,
 * shouldLogin combines the stored flags with OEM status, and startLoginActivity hands login to
 * OEMManager instead of LoginActivity.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalveno.appbase.utils.Log;
import com.zalveno.oem.OEMManager;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.LoginActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;

public class LoginInfoUtil {

    public static final String KEY_BFGW_NAME = "bfgwName";
    public static final String KEY_BFGW_UID = "bfgwUuid";
    public static final String KEY_IS_BFGW_LOGOUT = "bfgwLogout";
    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_SHARED_PREFERENCES_NAME = "Login";

    /**
     * Throwing here means the class cannot be instantiated, even through reflection.
     */
    private LoginInfoUtil() {
        throw new IllegalStateException("LoginInfoUtil class");
    }

    /**
     * Overwrites the phone number with an empty string and the login flag with false instead of
     * removing the keys. The BFGW logout flag and any stored verification-code times are left as
     * they are.
     */
    public static void clearLoginInfo(Context context) {
        Log.debug("LoginInfoUtil", "clearLoginInfo...");
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PHONE_NUMBER, "");
        editor.putBoolean(KEY_IS_LOGIN, false);
        editor.commit();
    }

    public static String getLoginPhoneNumber(Context context) {
        SharedPreferences loginPam = context.getSharedPreferences(KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String result = loginPam.getString(KEY_PHONE_NUMBER, "");
        // The OEM fallback runs only on the BFGW channel when nothing is stored, and a null OEM
        // result keeps the empty string.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_BFGW && TextUtils.isEmpty(result)) {
            Object to = OEMManager.getResult("PHONE_NUMBER", context);
            if (null != to) {
                result = (String) to;
            }
        }
        return result;
    }

    public static int getLoginType(Context context) {
        // Returns 1 (TYPE_LOGIN_BFGW) only on the BFGW channel while the logout flag is unset; in
        // every other case it returns 0 (TYPE_LOGIN_NORMAL).
        return Config.getInstance().getChannel() == ChannelEnum.CHANNEL_BFGW && !isBfgwLogout(context) ? 1 : 0;
    }

    /**
     * These entries use caller-chosen keys in the same "Login" file as the fixed keys above. An
     * empty or null key returns 0, the same value as a time that was never saved.
     */
    public static long getRequestVerificationCodeTime(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return 0L;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    public static boolean isBfgwLogout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean bool = sharedPreferences.getBoolean(KEY_IS_BFGW_LOGOUT, false);
        Log.debug("LoginInfoUtil", "isBfgwLogout..." + bool);
        return bool;
    }

    public static void saveLoginInfo(Context context, String phoneNumber, boolean isLogin) {
        Log.debug("LoginInfoUtil", "saveLoginInfo..." + isLogin);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PHONE_NUMBER, phoneNumber);
        editor.putBoolean(KEY_IS_LOGIN, isLogin);
        editor.commit();
    }

    public static void saveRequestVerificationCodeTime(Context context, String key, long millis) {
        // An empty or null key is ignored, so nothing is written.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, millis);
        editor.commit();
    }

    public static void setBfgwLogout(Context context, boolean isLogout) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_BFGW_LOGOUT, isLogout);
        editor.commit();
        // CLEAR_LOGIN is sent to OEMManager after every write, whether isLogout is true or false.
        OEMManager.invoke("CLEAR_LOGIN", context, null);
    }

    /**
     * A true result means a login is needed. The default is the inverse of the stored login flag,
     * and the BFGW branch below can change it.
     */
    public static boolean shouldLogin(Context context) {
        Log.debug("LoginInfoUtil", "shouldLogin...");
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean login = sharedPreferences.getBoolean(KEY_IS_LOGIN, false);
        Log.debug("LoginInfoUtil", "shouldLogin...login..." + login);
        boolean result = !login;
        Log.debug("LoginInfoUtil", "shouldLogin..." + result);
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_BFGW) {
            boolean logout = isBfgwLogout(context);
            // This branch is taken when OEMManager reports IS_LOGOUT or the local BFGW logout flag
            // is set.
            if (OEMManager.isBoolean("IS_LOGOUT", context) || logout) {
                // Example: login=true, logout=true and LOGIN_STATUS=true reach the else and return
                // true. With login=true and logout=false (the branch entered through IS_LOGOUT),
                // the result is !login, which is false.
                if (!login || !logout || !OEMManager.isBoolean("LOGIN_STATUS", context)) {
                    result = !login;
                    Log.debug("LoginInfoUtil", "shouldLogin...bfgw..." + result);
                } else {
                    result = true;
                }
            } else {
                // With no logout signal anywhere, a stored login needs no new login on this
                // channel, so shouldLogin returns false when the flag is set.
                if (login) {
                    result = false;
                }
                Log.debug("LoginInfoUtil", "shouldLogin...bfgw do not login");
                // This check runs after the result is fixed. When a BFGW uid is stored, the login
                // info is cleared and the OEM is told CLEAR_LOGIN, but the method still returns
                // the value computed above.
                String uuid = sharedPreferences.getString(KEY_BFGW_UID, "");
                if (!TextUtils.isEmpty(uuid)) {
                    Log.debug("LoginInfoUtil", "shouldLogin...bfgw logout, clear info");
                    clearLoginInfo(context);
                    OEMManager.invoke("CLEAR_LOGIN", context, null);
                }
            }
        }
        return result;
    }

    public static void startLoginActivity(Context context) {
        startLoginActivity(context, null);
    }

    /**
     * Sends the user to login according to getLoginType. A non-empty location is passed to
     * LoginActivity as the "act" extra.
     */
    public static void startLoginActivity(Context context, String location) {
        int loginType = getLoginType(context);
        Log.debug("LoginInfoUtil", "startLoginActivity..." + loginType);
        switch (loginType) {
            case TYPE_LOGIN_NORMAL:
                Intent intent = new Intent(context, LoginActivity.class);
                if (!(context instanceof Activity)) {
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK, because no task exists to place it in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (!TextUtils.isEmpty(location)) {
                    intent.putExtra("act", location);
                }
                context.startActivity(intent);
                break;
            case TYPE_LOGIN_BFGW:
                OEMManager.invoke("LOGIN", context, null);
                break;
            default:
                break;
        }
    }

    /**
     * These values must match the literals 0 and 1 returned by getLoginType, because the switch
     * above compares against them.
     */
    public static final int TYPE_LOGIN_NORMAL = 0;
    public static final int TYPE_LOGIN_BFGW = 1;
}
