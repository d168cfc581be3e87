/*
 * Drives Boss.pay against a BossServer whose address goes in through the boss.pay.url system
 * property. The first payer's trade is created, the test marks it paid, and the callback then
 * reports 0. A payer with an unknown key gets code 2 and no trade. The property is cleared and the
 * server stopped in finally, so later tests see neither.
 */
package com.zalveno.appbase.prj.boss.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import appbase.server.BossServer;
import appbase.server.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BossTest {
    @Test
    public void payCreatesPaysAndPollsTheTradeUntilPaid() throws Exception {
        final BossServer server = new BossServer();
        System.setProperty("boss.pay.url", server.url() + "/ceb_business/Alipay/AlipayBusiness");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Both codes start at -1 so each wait can tell a delivered code from none; index 0
            // belongs to the first payer and index 1 to the second.
            final int[] result = {-1, -1};
            new Boss(app, "tv-1", "key-1", null).pay(1.5f, "film", code -> result[0] = code);
            // The user pays once the trade exists.
            StandIn.idleUntil(() -> server.lastTrade() != null);
            server.markPaid(server.lastTrade());
            StandIn.idleUntil(() -> result[0] != -1);
            assertEquals(0, result[0]);

            // A user the server does not know gets no trade.
            new Boss(app, "tv-1", "other-key", null).pay(1.5f, "film", code -> result[1] = code);
            StandIn.idleUntil(() -> result[1] != -1);
            assertEquals(2, result[1]);
            // Still T1: the refused payer created no new trade.
            assertEquals("T1", server.lastTrade());
        } finally {
            System.clearProperty("boss.pay.url");
            server.stop();
        }
    }
}
