/*
 * Posts a SOAP speed-up order through ProtocolBase to a ShcmccServer. It uses a nested subclass
 * that supplies only the model and the request body, with a lambda config returning the server's
 * URL. The service code speedup-10m gives succeed. The unknown speedup-1g comes back as a SOAP
 * fault, which StandIn.run reports as http.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.shcmcc.model.FJSpeedupData;
import com.zalveno.appbase.volley.VolleyClient;
import appbase.server.ShcmccServer;
import appbase.server.StandIn;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolBaseTest {
    /** A speed-up order: the package has the base and the model, no request of its own. */
    private static class SpeedUp extends ProtocolBase {
        /**
         * The model this order hands out through getModel; each SpeedUp has its own, so two orders
         * never share one.
         */
        private final FJSpeedupData data = new FJSpeedupData();
        private final String serviceCode;

        SpeedUp(IShcmccProtocolConfig config, String serviceCode) {
            super(config);
            this.serviceCode = serviceCode;
        }

        @Override
        public IModel getModel() {
            return data;
        }

        /**
         * The service code goes into the servicecode element exactly as given, and cpspID is
         * fixed; the envelope uses the SOAP 1.2 namespace and is encoded as UTF-8.
         */
        @Override
        public byte[] getCustomBody() {
            return ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                    + "<cpspID>cp-1</cpspID><servicecode>" + serviceCode + "</servicecode>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theSoapRequestIsPostedToTheConfiguredServer() throws Exception {
        final ShcmccServer server = new ShcmccServer();
        // The protocols have no context of their own: they use the queue the app made.
        VolleyClient.getInstance().getRequestQueue(RuntimeEnvironment.getApplication());
        try {
            // Each run builds a fresh SpeedUp, so the two service codes are posted as separate
            // orders.
            assertEquals("succeed", StandIn.run(new SpeedUp(() -> server.url(), "speedup-10m")));
            // A service the server does not know is a SOAP fault.
            assertEquals("http", StandIn.run(new SpeedUp(() -> server.url(), "speedup-1g")));
        } finally {
            server.stop();
        }
    }
}
