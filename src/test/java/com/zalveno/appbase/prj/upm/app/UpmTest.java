/*
 * Walks Upm through login and two token renewals against a UpmServer with encryption turned on.
 * Login must succeed and give the device ID built from the tv ID. Renewing token-1 returns code 0
 * and replaces the token with token-1+, while renewing the spent token-1 again is refused with
 * code 11. Each step uses its own Recorder, so every wait watches only the callback of that step.
 */
package com.zalveno.appbase.prj.upm.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalveno.appbase.prj.upm.model.TokenRenewData;
import com.zalveno.appbase.prj.upm.protocol.IUpmProtocolConfig;
import appbase.server.StandIn;
import appbase.server.UpmServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpmTest {
    private static class Recorder extends Upm.UpmCallbackAdapter {
        /**
         * Boxed so that null means the login callback has not run yet; the wait relies on that.
         */
        Boolean loggedIn;
        /**
         * Stays null until onTokenRenew runs; the test waits on it whether the renewal succeeded
         * or not.
         */
        TokenRenewData renewed;

        @Override
        public void onFinished(boolean success, String encryptV, String publicKey, int code,
                               String description) {
            loggedIn = success;
        }

        @Override
        public void onTokenRenew(boolean success, TokenRenewData data) {
            renewed = data;
        }
    }

    @Test
    public void loginRegistersTheDeviceThenTokensAreRenewedEncrypted() throws Exception {
        final UpmServer server = new UpmServer();
        try {
            Upm upm = new Upm(RuntimeEnvironment.getApplication(), new IUpmProtocolConfig() {
                // False keeps encryption on, so renewal depends on the key that login handed out,
                // and login must come first.
                public boolean isEncryptionDisabled() { return false; }
                public String getTvId() { return "tv-1"; }
                public String getSiteId() { return "site-1"; }
                public String getBaseUrl() { return server.url(); }
            }, "app-key", "product", "channel");
            final Recorder login = new Recorder();
            upm.login(login);
            StandIn.idleUntil(() -> login.loggedIn != null);
            assertEquals(Boolean.TRUE, login.loggedIn);
            assertEquals("device-tv-1", upm.getDeviceId());

            // The renewal travels RSA-encrypted with the key the login handed out.
            upm.setToken("token-1");
            final Recorder renew = new Recorder();
            upm.renewToken(renew);
            StandIn.idleUntil(() -> renew.renewed != null);
            assertEquals(0, renew.renewed.getCode());
            assertEquals("token-1+", upm.getToken());

            // The old token is spent: the server refuses it.
            upm.setToken("token-1");
            final Recorder stale = new Recorder();
            upm.renewToken(stale);
            StandIn.idleUntil(() -> stale.renewed != null);
            assertEquals(11, stale.renewed.getCode());
        } finally {
            server.stop();
        }
    }
}
