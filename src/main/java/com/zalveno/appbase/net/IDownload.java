/*
 * Listener a download reports to: progress, an error code and message, or completion.
 */
package com.zalveno.appbase.net;

public interface IDownload {
    public interface IDownloadListener {
        public void onProgress(long totalSize, long downSize);

        public void onError(int code, String errorMsg);

        public void onComplete(String filePath);
    }
}
