/*
 * Drives the Bmtv start-up chain and the menu and content-list protocols against the BmtvServer
 * that the rule starts for each test, its URL passed through the property the rule names. Results
 * arrive through callbacks, so each test waits with StandIn.idleUntil for the field a callback
 * sets before it asserts. JUnit makes a new instance for each test, so steps and result always
 * start empty.
 */
package com.zalveno.appbase.prj.bmtv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.qdguanghan.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import appbase.server.StandIn;
import bmtv.server.BmtvServerRule;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class BmtvTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");
    private final List<String> steps = new ArrayList<String>();
    /**
     * Boxed, so null means no result yet, which the waits test for.
     */
    private Boolean result;

    private final Bmtv.Callback callback = new Bmtv.CallbackAdapter() {
        @Override
        public void onResult(boolean success) {
            result = success;
        }
    };

    @Test
    public void startUpRegistersGetsTokenLogsInThenLoadsMenusAndContents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test expects connect to run registration, token and login, and then report once
        // through onResult.
        new Bmtv(app, Config.getInstance()).connect(callback);
        StandIn.idleUntil(() -> result != null);
        assertTrue(result);
        // The token request must carry the user id that registration produced.
        assertEquals(TVRegistrationData.getUserId(), TVGetToken.getUserId(app));

        // setContents returns the protocol itself, so the call chains straight from the
        // constructor.
        GetMenu menu = new GetMenu(app, Config.getInstance()).setContents("1");
        assertEquals("succeed", StandIn.run(menu));
        // The first child of menu id "0" must be "Live". Menu 21 must come with a content list
        // that reports 5 items in total.
        List<GetMenuData.Menu> roots = menu.getModel().getChildMenus("0");
        assertEquals("Live", roots.get(0).getMenuTitle());
        GetMenuData.Menu shopping = menu.getModel().getMenuById("21");
        assertEquals(5, shopping.getContentListData().getTotalCount());

        // The protocol built from menu 21 fetches that menu's contents, and the first of them must
        // be "Tea set".
        GetContentList contents = shopping.getContentListProtocol(app, Config.getInstance());
        assertEquals("succeed", StandIn.run(contents));
        assertEquals("Tea set", contents.getModel().getContentList().get(0).getContentName());
    }

    @Test
    public void aFailedStepEndsTheChain() throws Exception {
        Bmtv bmtv = new Bmtv(RuntimeEnvironment.getApplication(), Config.getInstance());
        // register starts the chain with the given steps object. Each override records its step
        // and then calls ConnectSteps, so the chain still advances as it normally would.
        bmtv.register(new Bmtv.ConnectSteps(bmtv, callback) {
            @Override
            public void onRegistration(boolean success, TVRegistrationData data) {
                steps.add("registration " + success);
                // Stopping the server after registration makes the token request fail. The
                // recorded steps must then show that login is never attempted, and onResult must
                // report false.
                server.get().stop();
                super.onRegistration(success, data);
            }

            @Override
            public void onToken(boolean success, TVGetTokenData data) {
                steps.add("token " + success);
                super.onToken(success, data);
            }

            @Override
            public void onLogin(boolean success, TVLoginData data) {
                steps.add("login " + success);
                super.onLogin(success, data);
            }
        });
        StandIn.idleUntil(() -> result != null);
        assertEquals("[registration true, token false]", steps.toString());
        assertFalse(result);
    }

    @Test
    public void pagesGatherAndStopAtTheLastPage() throws Exception {
        // Five contents in pages of two take three pages: 2, 2 and 1.
        GetContentList contents = new GetContentList(RuntimeEnvironment.getApplication(), Config.getInstance())
                .setMenuId("21").setPageSize(2);
        final int[] pages = new int[1];
        // The handler only counts successful pages; failures are ignored here.
        AppBaseHandler handler = new AppBaseHandler(new IAppBaseCallback() {
            @Override public void onProtocolSucceed(IProtocol p) { pages[0]++; }
            @Override public void onProtocolFailed(IProtocol p) { }
            @Override public void onHttpFailed(IProtocol p) { }
        });
        contents.execute(handler);
        // execute fetches the first page. Each loadNextPage must raise the success count to the
        // new page number before the next page is requested.
        StandIn.idleUntil(() -> pages[0] == 1);
        while (contents.hasNextPage()) {
            contents.loadNextPage(handler);
            StandIn.idleUntil(() -> pages[0] == contents.getPageNo());
        }
        assertEquals(3, pages[0]);
        // Pages accumulate in the model rather than replacing each other, so after the last page
        // all five items are there, with "Desk lamp" fifth.
        assertEquals(5, contents.getModel().getContentList().size());
        assertEquals("Desk lamp", contents.getModel().getContentList().get(4).getContentName());

        // refresh starts over from the first page: the list drops back to two items, and more
        // pages are available again.
        contents.refresh(handler);
        StandIn.idleUntil(() -> pages[0] == 4);
        assertEquals(2, contents.getModel().getContentList().size());
        assertTrue(contents.hasNextPage());
    }
}
