/*
 * Drives StartActivity and FallActivity with each test's intent and checks which activity each
 * starts before it finishes. The rule runs a bmtv server for every test under the
 * bylshop.server.url property. route builds StartActivity, runs the main looper through
 * UserScreens.idleUntil until the activity finishes, and returns the class it started. The same
 * act can arrive as a plain extra, as a query parameter of a view URI, or inside a JSON string
 * under "data".
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.zalveno.bylshop.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import bmtv.server.BmtvServerRule;

/**
 * The external entries. FallActivity starts the app of the package it is given, then finishes.
 * StartActivity: after registering the device with the stand-in it opens the screen its act
 * names, read from plain extras, a URI or a "data" JSON extra, or plays the content of contentid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartActivityTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /** Starts StartActivity with the intent and returns the class name of what it opened. */
    static String route(Intent intent) throws InterruptedException {
        // setup() creates, starts and resumes the activity, so its routing begins here. The
        // assertion fails if the activity has not finished within idleUntil's 10 s of real time.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertTrue(UserScreens.idleUntil(start::isFinishing));
        // getNextStartedActivity takes the oldest intent the activity started. If nothing was
        // started it is null, and getComponent then fails the test with a NullPointerException.
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void eachActOpensItsScreen() throws Exception {
        // Each pair is an act value and the class it must open. Note that addr_list opens
        // PersonalActivity rather than a screen of its own.
        String[][] routes = {{"search", SearchActivity.class.getName()}, {"history", HistoryActivity.class.getName()},
                {"favorite", FavoriteActivity.class.getName()}, {"addr_list", PersonalActivity.class.getName()},
                {"addr_add", AddressActivity.class.getName()}};
        for (String[] route : routes) {
            assertEquals(route[1], route(new Intent().putExtra("act", route[0])));
        }
        // The act read from a view URI's query string, or from a JSON object under "data", must
        // route exactly as the plain extra does.
        assertEquals(HistoryActivity.class.getName(),
                route(new Intent(Intent.ACTION_VIEW, Uri.parse("bylshop://start?act=history"))));
        assertEquals(FavoriteActivity.class.getName(),
                route(new Intent().putExtra("data", "{\"act\":\"favorite\"}")));
    }

    @Test
    public void contentIdPlaysTheContent() throws Exception {
        // A contentid with no act opens ContentActivity for a content the catalogue has.
        assertEquals(ContentActivity.class.getName(), route(new Intent().putExtra("contentid", "m301")));
    }

    @Test
    public void unknownContentShowsTheErrorAndUnreadableDataOpensTheRecommendations() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bylshop://start?contentid=nothing"))).setup().get();
        assertTrue(UserScreens.idleUntil(start::isFinishing));
        // An id the catalogue lacks makes StartActivity finish without starting anything and show
        // the data_error_tips toast instead.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.data_error_tips), ShadowToast.getTextOfLatestToast());

        // A "data" extra that is not valid JSON is no error: routing falls back to
        // RecommendActivity.
        assertEquals(RecommendActivity.class.getName(), route(new Intent().putExtra("data", "{act")));
    }

    @Test
    public void fallActivityLaunchesTheNamedApp() throws Exception {
        // The target app exists only in Robolectric's package manager, as one activity with a
        // MAIN/LAUNCHER filter, so a launcher intent for com.example.tv can resolve to it.
        ComponentName app = new ComponentName("com.example.tv", "com.example.tv.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, launcher);
        FallActivity fall = Robolectric.buildActivity(FallActivity.class,
                new Intent().putExtra("pkgName", "com.example.tv")).setup().get();
        assertTrue(UserScreens.idleUntil(fall::isFinishing));
        // FallActivity must have started exactly that component before it finished.
        assertEquals(app, shadowOf(fall).getNextStartedActivity().getComponent());
    }
}
