package com.zalveno.appbase.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zalveno.appbase.prj.update.protocol.CheckUpdate;
import com.zalveno.appbase.prj.update.protocol.IProtocolConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appbase.server.StandIn;
import bmtv.server.BmtvServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBaseUpdateTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("update.server.url");
    private IUpdateModel found;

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
        StandIn.idleUntil(() -> found != null);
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
