package com.zalveno.appbase.prj.bmtv.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.qdguanghan.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bmtv.server.BmtvServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class GetContentListTest {
    private BmtvServer server;
    private int pages;

    @Before
    public void startServer() throws Exception {
        server = BmtvServer.start(0);
        System.setProperty("bylshop.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        VolleyClient.getInstance().shutdown();
        server.stop();
    }

    private void waitForPages(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (pages < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void pagesGatherAndStopAtTheLastPage() throws Exception {
        GetContentList contents = new GetContentList(RuntimeEnvironment.getApplication(), Config.getInstance())
                .setMenuId("21").setPageSize(2);
        AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
            @Override public void onProtocolSucceed(IProtocol p) { pages++; }
            @Override public void onProtocolFailed(IProtocol p) { }
            @Override public void onHttpFailed(IProtocol p) { }
        });
        contents.execute(handler);
        waitForPages(1);
        while (contents.hasNextPage()) {
            contents.loadNextPage(handler);
            waitForPages(contents.getPageNo());
        }
        assertEquals(3, pages);
        assertEquals(5, contents.getModel().getContentList().size());
        assertEquals("Desk lamp", contents.getModel().getContentList().get(4).getContentName());

        contents.refresh(handler);
        waitForPages(4);
        assertEquals(2, contents.getModel().getContentList().size());
        assertTrue(contents.hasNextPage());
    }
}
