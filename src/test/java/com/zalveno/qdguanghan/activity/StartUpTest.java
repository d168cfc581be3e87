/*
 * Runs the app's start, LoadingActivity handing over to MainActivity, against a BmtvServer that
 * serves stubs/server/bmtv.json or an edited copy of it, and checks what each screen shows.
 * startServer starts the server and sets the bylshop.server.url system property to its URL; this
 * must happen before AppStart opens LoadingActivity. The tests derive the expected tabs and items
 * from the same catalogue object that is served. texts collects the visible strings of a view tree
 * so they can be compared with it. tearDown empties the shared singletons and stops both servers,
 * so no test sees another test's data or connections.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.CustomVideoView;
import com.zalveno.widget.NetworkDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.ViewPager;
import bmtv.server.BmtvServer;
import images.ImageServer;

/**
 * The app's start against the bmtv stand-in: the menus become the tabs of MainActivity and the
 * first page shows its items; the splash shows the image ad with its count-down, the video ad or
 * the logo; without a server the app still opens MainActivity, with the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartUpTest {
    /**
     * Each is set only by a test that starts it, and tearDown stops whichever is non-null.
     */
    private BmtvServer server;
    private ImageServer images;

    @After
    public void tearDown() {
        // VolleyClient, HomeDataKeeper and DataManager are process-wide singletons. Shutting them
        // down or emptying them here means the next test starts with no requests, menus or data
        // left over.
        VolleyClient.getInstance().shutdown();
        HomeDataKeeper.getInstance(RuntimeEnvironment.getApplication()).release();
        DataManager.getInstance().clear();
        if (server != null) {
            server.stop();
        }
        if (images != null) {
            images.stop();
        }
    }

    /**
     * Starts the stand-in with its catalogue, whose ads are replaced when ads is not null.
     */
    private JSONObject startServer(JSONArray ads) throws Exception {
        // The checked-in catalogue, read relative to the directory the tests run in.
        File file = new File("stubs/server/bmtv.json");
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // When a test gives ads, they replace the "ads" array in a temporary copy that is deleted
        // when the JVM exits, so the checked-in file never changes. With null, the original file
        // is served as it is.
        if (ads != null) {
            catalogue.getJSONObject("bmtv").put("ads", ads);
            file = File.createTempFile("bmtv", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        }
        server = BmtvServer.start(0, file);
        // The app's server URL is taken from this property, so it is set before any screen is
        // started.
        System.setProperty("bylshop.server.url", server.getUrl());
        // Returns the inner bmtv object, whose menus and contents the tests read their
        // expectations from.
        return catalogue.getJSONObject("bmtv");
    }

    /**
     * Walks depth first in child order, the view itself included, and adds the text of every shown
     * TextView whose text is non-empty. Hidden and empty views add nothing, so the list is what a
     * user sees, in layout order.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void launchShowsTheMenusAsTabsAndTheFirstPageItems() throws Exception {
        JSONObject bmtv = startServer(null);
        // The limits passed to AppStart are in milliseconds: 20 s here for the whole start, and 10
        // s below for the pager.
        MainActivity main = AppStart.startMain(AppStart.waitForMain(AppStart.startLoading(), 20000));
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pager is filled only after the menus arrive, so the test waits for an adapter and at
        // least one child view before reading the current page.
        AppStart.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000);

        // The tabs: the personal page, then the root menus. The first page: the live menu's, whose
        // categories show their channels.
        List<String> tabs = new ArrayList<String>();
        tabs.add(main.getString(R.string.personal_page));
        List<String> categories = new ArrayList<String>();
        JSONArray menus = bmtv.getJSONArray("menus");
        for (int i = 0; i < menus.length(); i++) {
            JSONObject menu = menus.getJSONObject(i);
            // A parentid of "0" makes a tab, in catalogue order after the personal page. A
            // parentid of "1" makes a category of the first page. Example: root menus A and B give
            // the tabs [personal_page, A, B].
            if ("0".equals(menu.getString("parentid"))) {
                tabs.add(menu.getString("title"));
            } else if ("1".equals(menu.getString("parentid"))) {
                categories.add(menu.getString("menuid"));
            }
        }
        List<String> channels = new ArrayList<String>();
        JSONArray contents = bmtv.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            if (categories.contains(contents.getJSONObject(i).optString("menuid"))) {
                channels.add(contents.getJSONObject(i).getString("name"));
            }
        }
        // The indicator must show exactly these titles, in this order and with nothing extra.
        assertEquals(tabs, texts(main.findViewById(R.id.page_indicator), new ArrayList<String>()));

        View page = ((UiPagerAdapter) pager.getAdapter()).getCurrentPage().getPageView();
        // The items load after the page view exists, so the test polls until every channel name
        // shows. containsAll ignores order and any extra text, such as category titles.
        AppStart.idleUntil(() -> texts(page, new ArrayList<String>()).containsAll(channels), 10000);
        // The failure message lists the texts that were found.
        assertTrue(texts(page, new ArrayList<String>()).toString(), texts(page, new ArrayList<String>()).containsAll(channels));
    }

    @Test
    public void withoutServerMainActivityOpensWithTheNetworkDialog() throws Exception {
        // With the property pointing at an address where no bmtv server runs, every request the
        // app makes fails.
        System.setProperty("bylshop.server.url", "http://127.0.0.1:9/");
        // Even so, loading must still hand over to MainActivity within the limit.
        Intent intent = AppStart.waitForMain(AppStart.startLoading(), 20000);
        assertNotNull(intent);
        AppStart.startMain(intent);
        // The network dialog comes after MainActivity's own requests fail, so the test waits for
        // it before checking that it shows.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NetworkDialog, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkDialog && dialog.isShowing());
    }

    @Test
    public void imageAdCountsDownBeforeMainActivity() throws Exception {
        // Serves the ad image; the ad's image_url points at start.png on this server.
        images = ImageServer.start(0);
        startServer(new JSONArray().put(new JSONObject().put("ad_type", "55").put("image_url", images.getUrl() + "start.png")));
        LoadingActivity loading = AppStart.startLoading();
        View ad = loading.findViewById(R.id.iv_ad);
        TextView countDown = loading.findViewById(R.id.countDownView);
        AppStart.idleUntil(() -> ad.isShown() && countDown.isShown(), 10000);
        assertTrue(ad.isShown() && countDown.isShown());
        // While the ad and its count-down show, nothing has been started yet. MainActivity must
        // still follow within the next 10 s.
        assertNull(shadowOf(loading).peekNextStartedActivity());
        assertNotNull(AppStart.waitForMain(loading, 10000));
    }

    @Test
    public void videoAdPlaysUntilItsEnd() throws Exception {
        startServer(new JSONArray().put(new JSONObject().put("ad_type", "56").put("contentid", "s201")));
        LoadingActivity loading = AppStart.startLoading();
        CustomVideoView video = loading.findViewById(R.id.mvideoview);
        // The video view gets its URI only once the ad has been read, so the test waits until it
        // is shown with a URI set.
        AppStart.idleUntil(() -> video.isShown() && shadowOf(video).getVideoURIString() != null, 10000);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().endsWith("s201.mp4"));
        // Five seconds of looper time pass without MainActivity being started, so no timer cuts
        // the video ad short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(loading).peekNextStartedActivity());
        // Ends the ad by calling the completion listener the view holds, with a null player. One
        // second is then enough for the hand-over.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertNotNull(AppStart.waitForMain(loading, 1000));
    }

    @Test
    public void withoutAdTheLogoShowsUntilMainActivity() throws Exception {
        // An empty array, unlike null, does replace the catalogue's ads, so no ad is shown.
        startServer(new JSONArray());
        LoadingActivity loading = AppStart.startLoading();
        assertNotNull(AppStart.waitForMain(loading, 10000));
        // Checked after the hand-over: the logo was still shown, and the ad and count-down views
        // never showed.
        assertTrue(loading.findViewById(R.id.fl_defaultLogo).isShown());
        assertTrue(!loading.findViewById(R.id.iv_ad).isShown() && !loading.findViewById(R.id.countDownView).isShown());
    }
}
