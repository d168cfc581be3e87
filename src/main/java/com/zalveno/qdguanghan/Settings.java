/*
 * Wraps one private preferences file that holds a single integer under "tag_rate".
 */
package com.zalveno.qdguanghan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's player settings, kept in private preferences: the rate level chosen in the player
 * menu, which later play intents pass on as their tag rate.
 */
public class Settings {
    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The saved rate level, 0 when none was saved.
     */
    public int getTagRate() {
        return preferences.getInt("tag_rate", 0);
    }

    public void saveRate(int level) {
        // apply writes to disk in the background but updates the in-memory values at once, so
        // getTagRate sees the new level right away.
        preferences.edit().putInt("tag_rate", level).apply();
    }
}
