/*
 * Checks that HotelProtocol, reached through the png.hotel.url system property, supplies the
 * addresses the other PNG protocols then use. ChannelProtocol succeeds with the server's channel
 * list, and TravelingProtocol ends in http because the hotel answer named no address for it. The
 * hotel request therefore runs first.
 */
package com.zalveno.appbase.prj.png.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalveno.appbase.volley.VolleyClient;
import appbase.server.PngServer;
import appbase.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PngProtocolTest {
    @Test
    public void theHotelAnswerNamesTheAddressesOfTheOtherProtocols() throws Exception {
        PngServer server = new PngServer();
        // The protocols have no context of their own: they use the queue the app made.
        VolleyClient.getInstance().getRequestQueue(RuntimeEnvironment.getApplication());
        System.setProperty("png.hotel.url", server.url() + "/hotel_t.shtml");
        try {
            assertEquals("succeed", StandIn.run(new HotelProtocol()));
            ChannelProtocol channel = new ChannelProtocol();
            assertEquals("succeed", StandIn.run(channel));
            assertEquals("Sport", channel.getModel().getJson().getJSONArray("channel")
                    .getJSONObject(1).getString("channelName"));
            // The hotel named no traveling address.
            assertEquals("http", StandIn.run(new TravelingProtocol()));
        } finally {
            // Cleared in finally so a failing assertion does not leave the address set for other
            // tests in the same JVM.
            System.clearProperty("png.hotel.url");
            server.stop();
        }
    }
}
