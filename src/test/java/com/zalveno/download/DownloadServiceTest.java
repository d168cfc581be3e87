/*
 * Runs DownloadService against a JDK HttpServer on loopback that serves three paths: a full apk
 * body, a 500 answer, and a body cut short of its announced length. startService hands a URL to
 * DownloadStarter, takes the service intent it started and runs the service under Robolectric.
 * download then polls the downloads provider, idling the main looper each round, until the first
 * row's status is completed or 10 s pass. The cut download must stay waiting to retry and schedule
 * an alarm aimed at DownloadReceiver. Firing that alarm must start the service again.
 */
package com.zalveno.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalveno.download.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    /**
     * The body every successful path sends; the cut path announces twice this length.
     */
    private static final byte[] apk = "PK apk body".getBytes();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which startService reads back; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The announced length equals the body, so the client reads a complete file.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.createContext("/broken.apk", exchange -> {
            // A length of -1 means the answer has no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/cut.apk", exchange -> {
            // Announces 2 × 11 = 22 bytes, writes only the 11 of apk and closes, so the client
            // sees the connection end early.
            exchange.sendResponseHeaders(200, apk.length * 2);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, freeing the port before the next test starts its own server.
        server.stop(0);
    }

    @Test
    public void downloadReachesSuccessWithTheFileOnDisk() throws Exception {
        Cursor row = download("/app.apk");
        assertEquals(Downloads.Impl.STATUS_SUCCESS, row.getInt(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS)));
        File file = new File(row.getString(row.getColumnIndexOrThrow(Downloads.Impl._DATA)));
        assertEquals("app.apk", file.getName());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        row.close();
    }

    @Test
    public void serverErrorEndsTheDownloadAsFailed() {
        Cursor row = download("/broken.apk");
        // For this failure the status column holds the HTTP code itself, 500.
        assertEquals(500, row.getInt(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS)));
        row.close();
    }

    @Test
    public void droppedConnectionWaitsToRetryAndTheWakeUpRestartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        startService(app, "/cut.apk");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Polls for up to 10 s, because the retry alarm exists only after the cut download has
        // failed.
        long deadline = System.currentTimeMillis() + 10000;
        while (alarms.peekNextScheduledAlarm() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent must target DownloadReceiver for the retry to restart
        // anything.
        assertEquals(DownloadReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm and idling the looper runs DownloadReceiver, which must start
        // DownloadService again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Cursor row = app.getContentResolver().query(Downloads.Impl.CONTENT_URI, null, null, null, null);
        row.moveToFirst();
        assertEquals(Downloads.Impl.STATUS_WAITING_TO_RETRY, row.getInt(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS)));
        // The cut body counts as exactly one failed connection.
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_FAILED_CONNECTIONS)));
        row.close();
    }

    private void startService(Application app, String path) {
        new DownloadStarter().start(app, "http://127.0.0.1:" + server.getAddress().getPort() + path, 0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start ID 1 drive onStartCommand the way a system start would.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /**
     * Hands the URL to DownloadStarter, runs the service it starts and returns the row once the
     * download has ended.
     */
    private Cursor download(String path) {
        Application app = RuntimeEnvironment.getApplication();
        startService(app, path);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor row = app.getContentResolver().query(Downloads.Impl.CONTENT_URI, null, null, null, null);
            row.moveToFirst();
            // Only a completed status ends the wait; a row still pending or running is closed and
            // queried again on the next round.
            if (Downloads.Impl.isStatusCompleted(row.getInt(row.getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS)))) {
                return row;
            }
            row.close();
            Thread.yield();
        }
        // After 10 s without completion the test fails instead of hanging.
        throw new AssertionError("download did not end");
    }
}
