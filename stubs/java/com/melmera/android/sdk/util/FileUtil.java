package com.melmera.android.sdk.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the melmera P2P SDK's file helper (the SDK's own class, absent from the tree),
 * written from SdkManager and SDKInterface, which copy the core libraries.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static void copyFile(String source, String destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
