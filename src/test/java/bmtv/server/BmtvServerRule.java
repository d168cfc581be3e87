/*
 * As a JUnit rule it brackets each test. Before the test it starts a BmtvServer and writes the
 * server's URL into every named system property. After the test it shuts down the VolleyClient
 * queue and then stops the server. get returns null until the first test has started.
 */
package bmtv.server;

import com.zalveno.appbase.volley.VolleyClient;

import org.junit.rules.ExternalResource;

/**
 * Starts the bmtv stand-in on a free port before each test and points the given settings at it;
 * after the test it shuts the app's request queue down and stops the stand-in.
 */
public class BmtvServerRule extends ExternalResource {
    private final String[] settings;
    private BmtvServer server;

    public BmtvServerRule(String... settings) {
        this.settings = settings;
    }

    public BmtvServer get() {
        return server;
    }

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, so the URL must always be read from the server.
        server = BmtvServer.start(0);
        for (String setting : settings) {
            System.setProperty(setting, server.getUrl());
        }
    }

    @Override
    protected void after() {
        VolleyClient.getInstance().shutdown();
        server.stop();
    }
}
