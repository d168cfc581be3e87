/*
 * Lists storage roots as path strings. The data partition always comes first, and the external
 * storage follows only when it is mounted read-write, because a read-only mount reports a
 * different state.
 */
package com.zalveno.appbase.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The storages of the device the app manager lists.
 */
public class StorageUtil {

    /**
     * The path of the data partition, then of the shared storage when it is mounted.
     */
    public static List getStorageList() {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getDataDirectory().getPath());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getPath());
        }
        return paths;
    }
}
