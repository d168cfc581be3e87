/*
 * Keeps a usage report in static state, a client block plus a list of events, saves it as a JSON
 * string in the "byl_report" preferences and POSTs that saved string to a statistics endpoint
 * through Volley. instance(Context) has to come first: it fixes the application context that every
 * preference and network call reads, fills the client block, sends whatever is already stored and
 * starts an hourly timer that sends again. addEvent appends to the in-memory list and then either
 * saves the report or sends the stored copy. A successful send normally clears both memory and
 * storage; a failed one is retried through the handler, at most three times between counter
 * resets.
 */
package com.zalveno.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BylReport {
    /**
     * Application context shared by every static method; getShareDate, saveReportDate and the
     * Volley queue all dereference it, so it must be set by instance() or report(Context) before
     * any of them run.
     */
    private static Context context;
    /**
     * Root object shaped as {"client": {...}, "events": [...]}; its "events" entry must be the
     * very array held in events, so that events.put() shows up in the JSON that saveReportDate
     * writes.
     */
    private static JSONObject reportData = new JSONObject();
    private static JSONArray events = new JSONArray();
    private static BylReport instance = null;
    /**
     * Retries queued since the last reset; reReport stops queueing once it reaches 3, and
     * reportNow sets it back to 0.
     */
    private static int reportingCount;
    /**
     * Set when addEvent sent the stored copy instead of saving, so the success callback stores the
     * current list rather than wiping it.
     */
    private static boolean reportPending = false;
    private static RequestQueue requestQueue;
    /**
     * Exact string last handed to Volley, compared with storage on success to detect an addEvent
     * save that happened while the request was in flight.
     */
    private static String sentReport;

    private Timer timer = null;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Drops any other queued retry, so several failures that pile up still lead to one
                // send per delivered message.
                handler.removeMessages(0);
                report();
            }
        }
    };

    public BylReport(Context context) {
        super();
        // The client block is built from the constructor argument, while reportNow below reads the
        // static context that instance() has just set.
        initReportData(context);
        reportNow();
        startTimer();
    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        // Delay 0 makes the first run immediate, right after the constructor's own send; the
        // period is 1000 * 60 * 60 = 3,600,000 ms, one hour.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                reportNow();
            }
        }, 0, 1000 * 60 * 60);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void reportNow() {
        report(context);
        // Resetting after each scheduled send gives every hourly attempt a fresh allowance of
        // three retries.
        BylReport.setReportingCount(0);
    }

    public static BylReport getInstance() {
        return instance;
    }

    public static BylReport instance(Context context) {
        // Only the first context is kept here; a later report(Context) call still replaces it.
        if (BylReport.context == null) {
            BylReport.context = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new BylReport(context);
        }
        return instance;
    }

    @SuppressLint("SimpleDateFormat")
    public static void addEvent(String title, Date time, String extra) {
        // A time of 14:05:09 on a given day is written as "yyyy-MM-dd 14:05:09" in 24-hour form,
        // using the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject item = new JSONObject();
        try {
            item.put("type", 1);
            item.put("title", title);
            item.put("time", sdf.format(time));
            item.put("extra", extra);

            addEvent(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void addEvent(String title, Date start, Date end, String extra) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject item = new JSONObject();
        try {
            // Type 2 marks a span with start and end, where type 1 above marks a single instant.
            item.put("type", 2);
            item.put("title", title);
            item.put("start", sdf.format(start));
            item.put("end", sdf.format(end));
            item.put("extra", extra);

            addEvent(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addEvent(JSONObject item) {
        try {
            if (events != null) {
                // Appending to events also appends inside reportData, because both refer to one
                // array.
                events.put(item);
                // Normally the stored copy is one event behind memory, so the save branch runs;
                // the send branch runs when storage still holds at least as many events, such as
                // after a success cleared memory but kept changed storage.
                if (isNeedToReport()) {
                    report();
                    // The flag is set after the request is only queued; the success callback runs
                    // later and sees it.
                    reportPending = true;
                } else {
                    saveReportDate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNeedToReport() {
        boolean need = false;
        if (events != null && events.length() > 0) {
            try {
                String shareDate = getShareDate();
                if (!TextUtils.isEmpty(shareDate)) {
                    JSONObject shareObj = new JSONObject(shareDate);
                    JSONArray shareArray = shareObj.optJSONArray("events");
                    if (shareArray != null && shareArray.length() > 0) {
                        // Example: storage holds 5 events, memory was reset and now has 1, so 5 >=
                        // 1 and the stored 5 are sent before memory overwrites them. Empty or
                        // missing storage always yields false.
                        if (shareArray.length() >= events.length()) {
                            need = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return need;
    }

    public static void removeEvents() {
        try {
            if (events != null && reportData != null) {
                reportData.remove("events");
                // A new array replaces the old one in reportData too, keeping the shared-reference
                // rule that addEvent depends on.
                events = new JSONArray();
                reportData.put("events", events);
            }
            Log.d("BylReport", "clear events json array");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getReport() {
        return reportData;
    }

    public static void initReportData(Context context) {
        try {
            JSONObject client = new JSONObject();
            client.put("mac_addr", getMac());
            client.put("app_id", Config.getInstance().getAppId());
            client.put("app_version", getVersionName(context));
            client.put("platform", "Android");
            client.put("platform_version", Build.VERSION.RELEASE);
            client.put("channel", Config.getInstance().getChannel());
            reportData.put("client", client);

            reportData.put("events", events);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An unknown package or a null versionName lands in the catch, leaving "".
            version = pInfo.versionName.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void saveReportDate() {
        SharedPreferences sp = context.getSharedPreferences("byl_report", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("report", getReport().toString());
        // apply() writes to disk asynchronously, while the in-memory preferences see the new
        // string at once for getShareDate.
        editor.apply();
        Log.d("BylReport", "save date : " + getReport().toString());
    }

    public static String getMac() {
        String mac = NetUtils.getMacAddress("eth0");
        // Tries the wired interface first, then wireless, and last calls NetUtils with a null
        // interface name.
        if (TextUtils.isEmpty(mac)) {
            mac = NetUtils.getMacAddress("wlan0");
        }
        if (TextUtils.isEmpty(mac)) {
            mac = NetUtils.getMacAddress(null);
        }
        return mac;
    }

    public static String getShareDate() {
        SharedPreferences sp = context.getSharedPreferences("byl_report", Context.MODE_PRIVATE);
        // Returns "" when nothing has been saved, which report() and isNeedToReport treat as no
        // report.
        return sp.getString("report", "");
    }

    public static void clearReportDate() {
        SharedPreferences sp = context.getSharedPreferences("byl_report", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // clear() removes every key in the "byl_report" file, and commit() writes synchronously.
        editor.clear();
        editor.commit();
        Log.d("BylReport", "clear date");
    }

    public static void report(Context context) {
        // Replaces any earlier context before sending.
        BylReport.context = context.getApplicationContext();
        report();
    }

    public static void stopReport() {
        handler.removeMessages(0);
        // Relies on instance(Context) having run, since getInstance() returns the stored object
        // without creating one.
        BylReport.getInstance().cancelTimer();
    }

    /**
     * Sends only the persisted copy, never the in-memory one. With nothing stored it logs and
     * returns without a request. One request queue is built once and reused by every call.
     */
    public static void report() {
        String reportStr = getShareDate();
        if (TextUtils.isEmpty(reportStr)) {
            Log.e("BylReport", "report date id null");
            return;
        }
        try {
            // Parsing first means a stored string that is not a JSON object is dropped into the
            // catch without a request.
            JSONObject jsonRoot = new JSONObject(reportStr);
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            // Recorded before queueing so the success callback can compare against exactly what
            // went out.
            sentReport = reportStr;
            Log.d("BylReport", "the date report to server : " + reportStr);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    Config.getInstance().adjustUrl("http://statistic.report.example/statistic/stat/report.do"),
                    jsonRoot,
                    responce -> onReportSuccess(responce),
                    error -> onReportError(error));
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a send started from addEvent, the current list is stored again rather than cleared.
     * Otherwise both the memory list and the stored copy are wiped, unless the stored copy changed
     * after it was sent.
     */
    private static void onReportSuccess(JSONObject jsonObject) {
        Log.d("BylReport", "report success : " + jsonObject.toString());
        if (reportPending) {
            reportPending = false;
            saveReportDate();
        } else if (getShareDate().equals(sentReport)) {
            removeEvents();
            clearReportDate();
        }
    }

    private static void onReportError(VolleyError volleyError) {
        Log.d("BylReport", "report error : " + volleyError.getMessage());
        reReport();
    }

    public static void reReport() {
        // With the count at 0 after a reset, failures queue retries at counts 0, 1 and 2, each
        // 5000 ms out; a fourth failure queues nothing until reportNow runs.
        if(reportingCount < 3) {
            handler.sendEmptyMessageDelayed(0, 5000);
            reportingCount++;
        }
    }

    public static void setReportingCount(int reportingCount) {
        BylReport.reportingCount = reportingCount;
    }
}
