/*
 * Static helpers with no shared state. Most read Build, the default Locale, resources or the
 * package manager at the time of the call, and the channel checks compare Config's channel with
 * ChannelEnum values. The support checks build on one another: supportTextureSmallScreen combines
 * supportSmallScreen and isAmlogic.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;

import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Facts about the device, the build and the channel, and the end of the app.
 */
public class AppUtils {
    /**
     * Compiled once. It is a character class of ASCII and full-width punctuation, so any single
     * listed character anywhere in the text is a match. The ASCII hyphen, the underscore, spaces,
     * letters and digits are not in it.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]");

    private AppUtils() {
    }

    /**
     * Finishes the activity and ends the process.
     */
    public static void exitApp(Activity activity) {
        activity.finish();
        // finish only requests the close; the kill follows at once, so the process does not wait
        // for it.
        Process.killProcess(Process.myPid());
    }

    /**
     * "versionName (versionCode)" of the app, with the device model.
     */
    public static String getBuildVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Gives the version name, then the version code in brackets, then Build.MODEL,
            // separated by spaces. When the package cannot be found, only the model is returned.
            return info.versionName + " (" + info.versionCode + ") " + Build.MODEL;
        } catch (PackageManager.NameNotFoundException e) {
            return Build.MODEL;
        }
    }

    /**
     * The heap the app may use, in MB.
     */
    public static int getHeapSize() {
        // maxMemory is in bytes and the long division truncates, so 201326592 bytes gives 192.
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    /**
     * The name of the day of the week of the date, in the device's language.
     */
    public static String getWeek(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // text follows the default locale at the moment of the call.
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    public static boolean isMainland() {
        // Goes by the country of the default locale, not by where the device actually is.
        return "CN".equals(Locale.getDefault().getCountry());
    }

    public static boolean isHuan() {
        return Config.getInstance().getChannel() == ChannelEnum.CHANNEL_HUAN_CH;
    }

    /**
     * The builds for China Mobile's provinces.
     */
    public static boolean isChinaMobile() {
        ChannelEnum channel = Config.getInstance().getChannel();
        return channel == ChannelEnum.CHANNEL_JSYD || channel == ChannelEnum.CHANNEL_HBYDYH;
    }

    public static boolean isAmlogic(Context context) {
        // Lowercasing with Locale.US keeps the match independent of the device language. The
        // context is never read, which is why null may be passed.
        String hardware = Build.HARDWARE.toLowerCase(Locale.US);
        return hardware.contains("amlogic") || hardware.startsWith("meson");
    }

    /**
     * Phones have small or normal screens; televisions have large ones.
     */
    public static boolean isPhone(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SCREENLAYOUT_SIZE_UNDEFINED (0) also falls below LARGE, so an undefined size counts as a
        // phone.
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 4:3 is offered when the screen is wider than 4:3.
     */
    public static boolean support4_3Ratio() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Taking the longer side as the width gives the same answer in either orientation.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Cross-multiplying keeps the test in integers. 1920 x 1080 gives 5760 > 4320, which is
        // true; 1024 x 768 gives 3072 = 3072, which is false.
        return width * 3 > height * 4;
    }

    /**
     * Playing in a window inside a page needs Android 4.1.
     */
    public static boolean supportSmallScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The windowed player draws on a texture, which Amlogic chips do not show.
     */
    public static boolean supportTextureSmallScreen() {
        return supportSmallScreen() && !isAmlogic(null);
    }

    public static boolean containsSepcialChar(String text) {
        // Null gives false. find succeeds on the first listed character anywhere, so "a&b" is true
        // and "a-b" is false.
        return text != null && SPECIAL_CHARS.matcher(text).find();
    }
}
