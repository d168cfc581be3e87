/*
 * Runs AdLinks twice with its address set through the wasuplayer.ad.url system property. type=boot
 * is answered and gives succeed, while type=none gives http. A new AdLinks is made after each
 * change of the property, which finally clears before stopping the server.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalveno.appbase.volley.VolleyClient;
import appbase.server.AdServer;
import appbase.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLinksTest {
    @Test
    public void theBootAdLinksComeFromTheConfiguredAddress() throws Exception {
        AdServer server = new AdServer();
        // The protocols have no context of their own: they use the queue the app made.
        VolleyClient.getInstance().getRequestQueue(RuntimeEnvironment.getApplication());
        try {
            System.setProperty("wasuplayer.ad.url", server.url() + "/ali_search/servlet/DeskData?type=boot");
            assertEquals("succeed", StandIn.run(new AdLinks()));
            System.setProperty("wasuplayer.ad.url", server.url() + "/ali_search/servlet/DeskData?type=none");
            assertEquals("http", StandIn.run(new AdLinks()));
        } finally {
            System.clearProperty("wasuplayer.ad.url");
            server.stop();
        }
    }
}
