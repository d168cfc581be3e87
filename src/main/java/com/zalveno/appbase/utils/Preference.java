/*
 * Wraps string settings: one constructor uses the app's default preferences file, the other a
 * private named file. Writes are applied asynchronously but are visible to reads at once, and a
 * null value removes the key.
 */
package com.zalveno.appbase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in a shared preferences file: the named one, or the app's default one.
 */
public class Preference {
    private final SharedPreferences preferences;

    public Preference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Preference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * "" when the key has no value.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
