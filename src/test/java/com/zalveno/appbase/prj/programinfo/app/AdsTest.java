/*
 * Follows Ads.requestAdVideo from a boot ad-links URL on an AdServer to a program's ad video.
 * program-1 yields data; program-2, which has no ads on the server, yields null. The waits watch a
 * call counter rather than the result, because a null result would look the same as no call at
 * all.
 */
package com.zalveno.appbase.prj.programinfo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zalveno.appbase.prj.programinfo.model.AdVideoData;
import appbase.server.AdServer;
import appbase.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {
    @Test
    public void theAdLinksLeadToTheProgramsAdVideo() throws Exception {
        AdServer server = new AdServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            String links = server.url() + "/ali_search/servlet/DeskData?type=boot";
            final AdVideoData[] result = new AdVideoData[2];
            // Counts callbacks across both requests, so the first wait ends at 1 and the second at
            // 2, each exactly when its own callback has run.
            final int[] calls = {0};
            new Ads(app, "user-1", "column-1", "program-1", true)
                    .requestAdVideo(links, data -> { result[0] = data; calls[0]++; });
            StandIn.idleUntil(() -> calls[0] == 1);
            assertNotNull(result[0]);

            // The server has no ads for this program: the chain ends with no result.
            new Ads(app, "user-1", "column-1", "program-2", true)
                    .requestAdVideo(links, data -> { result[1] = data; calls[0]++; });
            StandIn.idleUntil(() -> calls[0] == 2);
            assertNull(result[1]);
        } finally {
            server.stop();
        }
    }
}
