/*
 * Runs a small Protocol subclass against a local com.sun HttpServer and checks which callback each
 * kind of response reaches. StandIn.run returns the outcome's name, and the model shows what was
 * parsed. Each test gets a fresh server on a port chosen by the system, and afterwards the
 * VolleyClient queue is shut down before the server stops.
 */
package com.zalveno.appbase.prj;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.volley.VolleyClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import appbase.server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolTest {
    /** Accepts a response that holds a name, in JSON or in XML. */
    static class NameModel extends Model {
        /**
         * Stays null until a response supplies a name, and a null name is what makes the model
         * reject the response.
         */
        String name;

        @Override
        public boolean fromJson(JSONObject json) {
            name = json.optString("name", null);
            // Both checks must pass: the base Model's fromJson runs first, so a response it
            // rejects fails even when it carries a name.
            return super.fromJson(json) && name != null;
        }

        @Override
        public boolean fromXml(XMLHelper helper) {
            try {
                // Scans every event up to the end of the document and keeps the text of the last
                // name element. Any parse exception rejects the response.
                for (int event = helper.getEventType(); event != XmlPullParser.END_DOCUMENT; event = helper.next())
                    if (event == XmlPullParser.START_TAG && "name".equals(helper.getName()))
                        name = helper.nextText();
            } catch (Exception e) {
                return false;
            }
            return name != null;
        }
    }

    static class NameProtocol extends Protocol {
        final NameModel model = new NameModel();
        final String url;
        /**
         * Returned by getDataType. The tests pass 0 with the JSON body and 1 with the XML body.
         */
        final int dataType;

        NameProtocol(Context context, String url, int dataType) {
            super(context);
            this.url = url;
            this.dataType = dataType;
        }

        @Override public IModel getModel() { return model; }
        @Override public int getDataType() { return dataType; }
        @Override public String getRequestUrl() { return url; }
        @Override public Map<String, String> getRequestParams() { return null; }
        @Override public Map<String, String> getCustomHeaders() { return null; }
        @Override public byte[] getCustomBody() { return null; }
    }

    private HttpServer server;
    private String outcome;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks for a free port, read back later through getAddress. Backlog 0 lets the
        // system choose the queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/json", 200, "{\"name\":\"json name\"}");
        serve("/xml", 200, "<r><name>xml name</name></r>");
        serve("/other", 200, "{\"title\":\"no name\"}");
        serve("/missing", 404, "not found");
        server.start();
    }

    private void serve(String path, int status, String body) {
        // Each path answers every request with the same status and body. The length given to
        // sendResponseHeaders is the UTF-8 byte count, which can differ from the string's
        // character count.
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response, so the client sees it complete.
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        VolleyClient.getInstance().shutdown();
        server.stop(0);
    }

    private NameProtocol send(String path, int dataType) throws InterruptedException {
        NameProtocol protocol = new NameProtocol(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + path, dataType);
        // The outcome goes into a field because send returns the protocol, which is needed to read
        // the model and the status code.
        outcome = StandIn.run(protocol);
        return protocol;
    }

    @Test
    public void responseParsedByItsModelReachesOnProtocolSucceed() throws Exception {
        // dataType 0 with the JSON body and 1 with the XML body must both reach onProtocolSucceed
        // with the parsed name.
        assertEquals("json name", send("/json", 0).model.name);
        assertEquals("succeed", outcome);
        assertEquals("xml name", send("/xml", 1).model.name);
        assertEquals("succeed", outcome);
    }

    @Test
    public void responseItsModelRejectsReachesOnProtocolFailed() throws Exception {
        // A 200 response whose JSON has no name is rejected by NameModel. It must be reported as a
        // protocol failure, not an HTTP one.
        send("/other", 0);
        assertEquals("failed", outcome);
    }

    @Test
    public void httpErrorReachesOnHttpFailed() throws Exception {
        // A 404 must be reported as an HTTP failure, and its status code must stay readable on the
        // protocol.
        assertEquals(404, send("/missing", 0).statusCode());
        assertEquals("http", outcome);
    }
}
