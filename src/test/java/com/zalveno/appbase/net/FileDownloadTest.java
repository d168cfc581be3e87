/*
 * Checks that FileDownload reports a bad target through its listener instead of throwing. A file
 * name with no directory part must reach onError with exactly the asserted message.
 */
package com.zalveno.appbase.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {
    @Test
    public void pathWithoutDirectoryIsRejectedThroughOnError() {
        // A one-element array lets the anonymous listener store the message. The assert right
        // after the call requires onError to have run before download returns.
        final String[] error = {null};
        new FileDownload().download("http://127.0.0.1/app.apk", "app.apk", new IDownload.IDownloadListener() {
            @Override public void onProgress(long totalSize, long downSize) {}
            @Override public void onError(int code, String errorMsg) { error[0] = errorMsg; }
            @Override public void onComplete(String filePath) {}
        });
        assertEquals("fileDirectoryPath or fileName didn't match", error[0]);
    }
}
