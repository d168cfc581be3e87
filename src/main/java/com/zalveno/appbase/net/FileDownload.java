/*
 * Downloads a URL to a file on a background thread and reports the outcome through an
 * IDownloadListener. download works out the target directory and file name, either from filePath
 * or from the URL's last segment placed under external storage. It checks them and starts a fresh
 * worker thread. The worker does an HTTP GET, checks the status and free space, and streams the
 * body to disk in chunks of up to 1 KB, reporting progress after each chunk and then completion or
 * an error. Callbacks from the worker run on that thread, while a rejected path is reported on the
 * caller's thread.
 */
package com.zalveno.appbase.net;

import android.os.Environment;
import android.os.Looper;

import com.zalveno.appbase.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownload extends Thread implements IDownload {
    /**
     * Worker for a single download; download() must set url, directoryPath, filePath and listener
     * before start, since run dereferences all four.
     */
    private static class FileDownloadThread extends Thread {
        /**
         * Thrown inside run when cancelled is seen, so the transfer ends through the catch and
         * finally blocks without any listener call.
         */
        class StopException extends Exception {
        }

        private IDownloadListener listener;
        private boolean cancelled = false;
        private String url;
        private String directoryPath;
        private String filePath;

        public void setDirectoryPath(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setListener(IDownloadListener listener) {
            this.listener = listener;
        }

        /**
         * Kept as fields so the finally block in run can close whichever streams were opened.
         */
        InputStream input = null;
        FileOutputStream output = null;

        public void run() {
            // Gives this worker thread a Looper; Looper.prepare may be called only once per
            // thread, which holds because each download starts a new thread.
            Looper.prepare();
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = httpclient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 2xx counts as success; e.g. 404 reports code -1 with message "http status
                // 404". The return still passes through finally, which finds no streams open.
                if (statusCode < 200 || statusCode >= 300) {
                    listener.onError(-1, "http status " + statusCode);
                    return;
                }
                HttpEntity entity = response.getEntity();
                // The content length is -1 when the server does not send one, and that value is
                // then passed as totalSize to every onProgress call.
                long totalSize = entity.getContentLength();
                if (cancelled)
                    throw new StopException();
                // The space check uses the declared length; on failure the listener gets code -1
                // with an empty message and nothing is written.
                if (!StorageUtils.hasEnoughSpace(entity.getContentLength()))
                    listener.onError(-1, "");
                else {
                    input = entity.getContent();

                    long downSize = 0;
                    // A missing body ends the download without any listener call.
                    if (input == null)
                        return;
                    File fileDir = new File(directoryPath);
                    // 判断文件目录是否存在
                    if (!fileDir.exists()) {
                        // The mkdirs result is not checked; if the directory still cannot be used,
                        // the FileOutputStream below throws and the listener gets the exception
                        // text.
                        fileDir.mkdirs();
                    }
                    // Opens the file for overwrite, so an existing file at filePath is replaced.
                    output = new FileOutputStream(filePath);
                    byte[] buffer = new byte[1024];
                    int nRead = 0;
                    // Each pass writes at most 1024 bytes and adds them to downSize; with full
                    // reads a 2500-byte body reports 1024, 2048, then 2500.
                    while ((nRead = input.read(buffer)) != -1) {
                        if (cancelled)
                            throw new StopException();
                        output.write(buffer, 0, nRead);
                        downSize += nRead;
                        listener.onProgress(totalSize, downSize);
                    }
                    output.flush();
                    listener.onComplete(filePath);
                }
            } catch (StopException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(-1, "exception happend " + e.toString());
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaced by each download call; a download already running keeps going on its own thread.
     */
    private FileDownloadThread thread;

    public void download(String url, String filePath, IDownloadListener listener) {
        // A null listener or blank URL makes the call do nothing, with no callback.
        if (listener != null && url != null && !url.trim().equals("")) {
            thread = new FileDownloadThread();
            thread.setListener(listener);
            thread.setUrl(url);
            String fileName = "";
            String directoryPath = "";
            if (filePath != null && !filePath.trim().equals("")) {
                int slashIndex = filePath.lastIndexOf("/");
                int backslashIndex = filePath.lastIndexOf("\\");
                // Takes whichever separator comes last; e.g. "/sdcard/app/a.apk" gives nLoc 11,
                // file name "a.apk" and directory "/sdcard/app".
                int nLoc = slashIndex > backslashIndex ? slashIndex : backslashIndex;
                fileName = filePath.substring(nLoc + 1);
                // A path with no separator has no directory, and is rejected below.
                directoryPath = nLoc < 0 ? "" : filePath.substring(0, nLoc);
            } else {
                int slashIndex = url.lastIndexOf("/");
                int backslashIndex = url.lastIndexOf("\\");
                int nLoc = slashIndex > backslashIndex ? slashIndex : backslashIndex;
                fileName = url.substring(nLoc + 1);
                directoryPath = Environment.getExternalStorageDirectory().getPath();
            }

            if (directoryPath != null && !directoryPath.trim().equals("") && fileName.contains(".")) {
                String fullPath = directoryPath + File.separator + fileName;
                thread.setDirectoryPath(directoryPath);
                thread.setFilePath(fullPath);
                thread.start();
            } else {
                listener.onError(-1, "fileDirectoryPath or fileName didn't match");
            }
        }
    }
}
