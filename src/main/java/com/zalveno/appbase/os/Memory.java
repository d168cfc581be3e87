/*
 * One instance holds a snapshot that update refreshes and getSize reads; a figure that was not
 * found stays absent and reads as 0.
 */
package com.zalveno.appbase.os;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The memory figures of the system, in kB, as /proc/meminfo gives them.
 */
public class Memory {
    /**
     * The names must equal the meminfo labels exactly, because the first field of each line is
     * compared by name.
     */
    public enum Type {
        MemTotal, MemFree, Cached, Buffers
    }

    private static final String MEMINFO = "/proc/meminfo";

    private final Map<Type, Long> sizes = new EnumMap<Type, Long>(Type.class);

    /**
     * Reads the figures from the meminfo file at path (the system's when null). When it can't be
     * read, the total and free sizes come from the activity manager.
     */
    public void update(Context context, String path) {
        // Clearing first means a figure missing from this read gives 0, not the value left by an
        // earlier update.
        sizes.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(path == null ? MEMINFO : path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits on colons and whitespace, so "MemTotal:   2048000 kB" gives [MemTotal,
                // 2048000, kB] and MemTotal becomes 2048000.
                String[] fields = line.split("[:\\s]+");
                for (Type type : Type.values()) {
                    if (fields.length > 1 && type.name().equals(fields[0])) {
                        sizes.put(type, Long.parseLong(fields[1]));
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Figures parsed before the failure stay in the map; only the total and free figures
            // are replaced.
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            // The activity manager reports bytes, so dividing by 1024 gives kB: 2147483648 bytes
            // becomes 2097152.
            sizes.put(Type.MemTotal, info.totalMem / 1024);
            sizes.put(Type.MemFree, info.availMem / 1024);
        }
    }

    /**
     * 0 for a figure that was not read.
     */
    public long getSize(Type type) {
        Long size = sizes.get(type);
        return size == null ? 0 : size;
    }
}
