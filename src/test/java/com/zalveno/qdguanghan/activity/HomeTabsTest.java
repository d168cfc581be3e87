package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.page.MasonryPage;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.ui.ContentPosterView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.widget.CarouselView;
import com.zalveno.widget.PlayFrame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import androidx.viewpager.widget.ViewPager;
import bmtv.server.BmtvServer;
import bmtv.server.BmtvServerRule;

/**
 * The home page from the app's start, driven by keys as on a TV: it shows the live channels' tab
 * and the logo's image, and stays on the tab it selects, also when back from the history; a root
 * menu that has no page leaves it running; a screen video in a page's cell plays there and on full
 * screen; a page fast-scrolled down and back to its top by held keys leaves its images loading; a
 * poster with a badge shows its own image; a carousel let go with its page is no longer held.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HomeTabsTest {
    /** The live channels' tab, after the personal page's. */
    private static final int LIVE_TAB = 1;

    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url", "update.server.url");

    /** Starts the app from its launcher, waits for the home page's pages and lets its timers run. */
    private static ActivityController<MainActivity> startHome() throws InterruptedException {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                AppStart.waitForMain(AppStart.startLoading(), 20000)).setup();
        ViewPager pager = home.get().findViewById(R.id.view_pager);
        assertTrue(AppStart.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000));
        twoSecondsPass();
        return home;
    }

    /** Moves the main looper's clock on by two seconds, running what falls due. */
    private static void twoSecondsPass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The stand-in's catalogue. */
    private static JSONObject catalogue() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/bmtv.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts a second stand-in on the catalogue and points the app at it. */
    private static BmtvServer serve(JSONObject catalogue) throws Exception {
        File file = File.createTempFile("bmtv", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        BmtvServer server = BmtvServer.start(0, file);
        System.setProperty("bylshop.server.url", server.getUrl());
        return server;
    }

    @Test
    public void theHomePageStaysOnTheTabItSelects() throws Exception {
        ActivityController<MainActivity> home = startHome();
        ViewPager pager = home.get().findViewById(R.id.view_pager);
        ImageView logo = home.get().findViewById(R.id.logo_img);
        assertTrue("the logo's image", AppStart.idleUntil(() -> logo.getDrawable() != null, 10000));
        assertEquals(LIVE_TAB, pager.getCurrentItem());

        // On another tab, the history's back sends the home page to the live channels' tab.
        pager.setCurrentItem(3);
        HistoryActivity history = UserScreens.open("history", HistoryActivity.class);
        history.findViewById(R.id.btn_hf_clear).performClick();
        Intent toMain = shadowOf(history).getNextStartedActivity();
        assertEquals(100, toMain.getIntExtra("to_main", -1));
        home.newIntent(toMain);
        twoSecondsPass();
        assertEquals(LIVE_TAB, pager.getCurrentItem());
    }

    @Test
    public void aRootMenuWithoutPageLeavesTheHomeRunning() throws Exception {
        // The stand-in's catalogue with a flash sale as a root menu, which PageFactory makes no page for.
        JSONObject catalogue = catalogue();
        catalogue.getJSONObject("bmtv").getJSONArray("menus").put(new JSONObject().put("menuid", "5")
                .put("parentid", "0").put("title", "Sale").put("act_type", "FLASHSALE").put("version", 1));
        BmtvServer sale = serve(catalogue);
        try {
            MainActivity home = startHome().get();
            ViewPager pager = home.findViewById(R.id.view_pager);
            int last = pager.getAdapter().getCount() - 1;
            pager.setCurrentItem(last);
            twoSecondsPass();
            assertEquals(last, pager.getCurrentItem());
            assertFalse(home.isFinishing());
        } finally {
            sale.stop();
        }
    }

    @Test
    public void aScreenVideoPlaysInItsCellAndGoesOnPlayingFullScreen() throws Exception {
        // The stand-in's catalogue with a last page whose one cell holds a screen video (type 17).
        JSONObject catalogue = catalogue();
        JSONObject bmtv = catalogue.getJSONObject("bmtv");
        bmtv.getJSONArray("menus").put(new JSONObject().put("menuid", "5").put("parentid", "0").put("title", "Screens")
                .put("act_type", "GETMENU").put("version", 1)).put(new JSONObject().put("menuid", "51").put("parentid", "5")
                .put("title", "Screen").put("act_type", "GETMENU").put("version", 1).put("extra", new JSONObject().put("type", "metro"))
                .put("layout", new JSONObject().put("version", 2).put("cols", 4).put("cells", new JSONArray()
                        .put(new JSONObject().put("id", "v501").put("rowspan", 1).put("colspan", 2).put("height", 300)))));
        bmtv.getJSONArray("contents").put(new JSONObject().put("contentid", "v501").put("menuid", "51")
                .put("name", "Screen video").put("contenttype", "17").put("play_url", "/vod/v501.mp4"));
        BmtvServer screens = serve(catalogue);
        try {
            List<MediaPlayer> players = UserScreens.mediaPlayers();
            MainActivity home = startHome().get();
            ViewPager pager = home.findViewById(R.id.view_pager);
            // the new page, shown at once, lays its cell on screen before the cell's details come
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            twoSecondsPass();
            PlayFrame frame = UserScreens.find(pager, PlayFrame.class);
            PlayViewV2 playView = UserScreens.find(home.findViewById(android.R.id.content), PlayViewV2.class);
            SurfaceTexture texture = UserScreens.giveSurface(playView.getTextureView());
            String video = screens.getUrl() + "vod/v501.mp4?index=1";
            assertTrue(UserScreens.idleUntil(() -> UserScreens.plays(players, video)));

            assertTrue(frame.performClick());
            twoSecondsPass();
            assertTrue(playView.isFullScreen());
            assertTrue(UserScreens.plays(players, video));
            // the window takes its texture back as it goes, so no later player is handed this one
            playView.onSurfaceTextureDestroyed(texture);
        } finally {
            screens.stop();
        }
    }

    /** Holding DOWN fast-scrolls the shopping page down; holding UP back to its top leaves its images loading. */
    @Test
    public void aFastScrollBackToTheTopLeavesImagesLoading() throws Exception {
        MainActivity home = startHome().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // the shopping page, after the live channels', is taller than the screen
        pager.setCurrentItem(LIVE_TAB + 1);
        twoSecondsPass();
        MasonryPage page = (MasonryPage) ((UiPagerAdapter) pager.getAdapter()).getCurrentPage().getPageView();
        page.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP}) {
            // held, the key repeats every 50 ms; past six repeats the page fast-scrolls as it draws
            long down = SystemClock.uptimeMillis();
            for (int repeat = 0; repeat <= 10; repeat++) {
                home.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, key, repeat));
                page.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // let go, it slows down and stops
            home.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, key, 0));
            for (int frame = 0; frame < 50; frame++) {
                page.computeScroll();
            }
            twoSecondsPass();
            assertEquals(key == KeyEvent.KEYCODE_DPAD_DOWN, page.getScrolledDistance() > 0);
        }
        assertFalse(GlideApp.with(home).isPaused());
    }

    /** A goods' poster shows its poster image, not the superscript badge drawn over it. */
    @Test
    public void aPosterWithABadgeShowsItsPosterImage() throws Exception {
        JSONObject catalogue = catalogue();
        entry(catalogue.getJSONObject("bmtv").getJSONArray("contents"), "contentid", "s201")
                .put("superscript_url", "/images/s201s.png");
        BmtvServer badges = serve(catalogue);
        try {
            MainActivity home = startHome().get();
            ViewPager pager = home.findViewById(R.id.view_pager);
            pager.setCurrentItem(LIVE_TAB + 1);
            twoSecondsPass();
            View page = ((UiPagerAdapter) pager.getAdapter()).getCurrentPage().getPageView();
            ContentPosterView poster = find(page, "Tea set");
            Object request = poster.getForegroundView().getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            assertTrue(String.valueOf(request), String.valueOf(request).contains("/images/s201p.png,"));
        } finally {
            badges.stop();
        }
    }

    /** A carousel row whose page the home page lets go is no longer held by the window or the activity. */
    @Test
    public void aCarouselLetGoWithItsPageIsNoLongerHeld() throws Exception {
        JSONObject catalogue = catalogue();
        entry(catalogue.getJSONObject("bmtv").getJSONArray("menus"), "menuid", "11")
                .put("extra", new JSONObject().put("type", "rolling"));
        BmtvServer rolling = serve(catalogue);
        try {
            MainActivity home = startHome().get();
            ViewPager pager = home.findViewById(R.id.view_pager);
            CarouselView carousel = UserScreens.find(((UiPagerAdapter) pager.getAdapter()).getCurrentPage().getPageView(), CarouselView.class);
            // tab by tab to the last: three tabs on, the pager lets the live channels' page go
            for (int tab = LIVE_TAB + 1; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab);
                twoSecondsPass();
            }
            assertFalse(carousel.isAttachedToWindow());
            Field observers = com.zalveno.appbase.activity.ActivityBase.class.getDeclaredField("observers");
            observers.setAccessible(true);
            assertFalse(((List<?>) observers.get(home)).contains(carousel));
            Field focusListeners = ViewTreeObserver.class.getDeclaredField("mOnGlobalFocusListeners");
            focusListeners.setAccessible(true);
            Object listeners = focusListeners.get(home.getWindow().getDecorView().getViewTreeObserver());
            assertFalse(String.valueOf(listeners).contains(carousel.toString()));
        } finally {
            rolling.stop();
        }
    }

    /** The content poster under root that is titled title. */
    private static ContentPosterView find(View root, String title) {
        if (root instanceof ContentPosterView && title.contentEquals(((ContentPosterView) root).getTitleView().getText()))
            return (ContentPosterView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ContentPosterView found = find(((ViewGroup) root).getChildAt(i), title);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The catalogue entry of the array whose key has the value. */
    private static JSONObject entry(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).getString(key)))
                return array.getJSONObject(i);
        }
        throw new AssertionError("no " + key + " " + value);
    }
}
