/*
 * Checks in the background whether a URL's host replies and hands the answer to a callback.
 * doInBackground makes the single request, and onPostExecute delivers its Boolean on the main
 * thread.
 */
package net.wellenia.tools;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether a host answers: one HTTP request to the URL, away from the main thread. Any HTTP
 * status counts as an answer.
 */
public class HostContactTask extends AsyncTask<String, Void, Boolean> {
    private static final int TIMEOUT_MS = 5000;

    public interface IContactHostCallback {
        void onContactResult(boolean connected);
    }

    private final IContactHostCallback callback;

    public HostContactTask(IContactHostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL given to execute is tried. A missing URL or a malformed one
            // throws, and the catch turns that into false.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // getResponseCode blocks until a status line arrives or a timeout throws. Any parsed
            // status, even 404 or 500, is positive and counts as contact, while the -1 for a
            // response that is not valid HTTP does not.
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (callback != null) {
            callback.onContactResult(connected);
        }
    }
}
