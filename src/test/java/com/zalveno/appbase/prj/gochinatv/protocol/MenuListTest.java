/*
 * Runs MenuList against a GochinatvServer, with the address given by a lambda config. StandIn.run
 * returns the protocol's outcome string: succeed for the server's own address. It returns http
 * when /v2 is appended and the request fails.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.volley.VolleyClient;
import appbase.server.GochinatvServer;
import appbase.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuListTest {
    @Test
    public void theMenuListComesFromTheConfiguredServer() throws Exception {
        final GochinatvServer server = new GochinatvServer();
        // The protocols have no context of their own: they use the queue the app made.
        VolleyClient.getInstance().getRequestQueue(RuntimeEnvironment.getApplication());
        try {
            MenuList menuList = new MenuList(() -> server.url());
            assertEquals("succeed", StandIn.run(menuList));
            // Index 1 is the second entry of the menuList array, which the server answers with the
            // text News.
            assertEquals("News", ((Model) menuList.getModel()).getJson().getJSONArray("menuList")
                    .getJSONObject(1).getString("text"));
            assertEquals("http", StandIn.run(new MenuList(() -> server.url() + "/v2")));
        } finally {
            server.stop();
        }
    }
}
