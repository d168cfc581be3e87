/*
 * Checks that TimeHelper's server time stays within one second of the local clock, once and again
 * after three seconds, against the server of the BmtvServerRule set up with bylshop.server.url.
 * sync watches the app's shared Volley queue for a finished request and asks TimeHelper for the
 * time. It waits for that request, then drains the main looper so TimeHelper takes in the answer.
 * Finally it stops the refresh and returns the offset.
 */
package com.zalveno.appbase.prj.bmtv.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.qdguanghan.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appbase.server.StandIn;
import bmtv.server.BmtvServerRule;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class TimeHelperTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /**
     * Syncs once and returns how far TimeHelper's server time is from the stand-in's clock (this
     * machine's).
     */
    private static long sync(RequestQueue queue) throws InterruptedException {
        // A one-element array, because the lambda may capture only effectively final locals; the
        // finish listener flips it when Volley delivers any request.
        boolean[] answered = {false};
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] = true;
        queue.addRequestFinishedListener(listener);
        TimeHelper.getInstance().requestServerTime();
        StandIn.idleUntil(() -> answered[0]);
        // the answer reaches TimeHelper through its handler
        shadowOf(Looper.getMainLooper()).idle();
        // Removed so each sync leaves no listener behind on the queue that every later sync
        // shares.
        queue.removeRequestFinishedListener(listener);
        TimeHelper.getInstance().stopRefresh();
        return TimeHelper.getInstance().getServerTimeMillis() - System.currentTimeMillis();
    }

    @Test
    public void eachSyncMatchesTheServersClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TimeHelper.getInstance().setContext(app);
        TimeHelper.getInstance().setConfig(Config.getInstance());
        RequestQueue queue = VolleyClient.getInstance().getRequestQueue(app);
        // A delta of 1000 accepts offsets from -1000 to +1000 ms. The 3 s sleep makes the second
        // sync show that TimeHelper's time moves with the clock rather than staying at one value.
        assertEquals(0, sync(queue), 1000);
        Thread.sleep(3000);
        assertEquals(0, sync(queue), 1000);
    }
}
