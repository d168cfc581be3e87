package com.zalveno.appbase.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;
import com.zalveno.appbase.volley.VolleyClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bmtv.server.BmtvServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBaseUpdateTest {
    private BmtvServer server;
    private IUpdateModel found;

    @Before
    public void startServer() throws Exception {
        server = BmtvServer.start(0);
        System.setProperty("update.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        VolleyClient.getInstance().shutdown();
        server.stop();
    }

    private AppBaseUpdate check() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppBaseUpdate update = new AppBaseUpdate(app, new CheckUpdate(app, new IProtocolConfig() {
            @Override public String getConfigName() { return "bylshop"; }
            @Override public int getConfigVersion() { return 0; }
        }).setProductName("BylShop_" + app.getPackageName()));
        found = null;
        update.setOnUpdateOperation(new AppBaseUpdate.OnAppBaseUpdateOperation() {
            @Override public void onCheckResult(IUpdateModel model) { found = model; }
            @Override public boolean isManualCheck() { return true; }
            @Override public boolean onDownloaded(String newName, String newMd5) { return false; }
        });
        update.check();
        long deadline = System.currentTimeMillis() + 10000;
        while (found == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return update;
    }

    @Test
    public void anUpdateIsOfferedOnlyForANewerVersion() throws Exception {
        AppBaseUpdate update = check();
        assertTrue(update.hasUpdate());
        assertEquals("Faster pages.\\nNew flash sales.", found.getDescription());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        update = check();
        assertFalse(update.hasUpdate());
        assertEquals("", found.getDescription());
    }
}
