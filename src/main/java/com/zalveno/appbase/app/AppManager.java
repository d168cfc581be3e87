package com.zalveno.appbase.app;

import java.lang.reflect.Method;

/**
 * Device facts the player checks before choosing its video surface.
 */
public class AppManager {

    private AppManager() {
    }

    /**
     * The system property of the key, read through the platform's hidden SystemProperties; "" when
     * it is not set or cannot be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
