/*
 * Helpers shared by the screen tests of this package: a wait that drives the main looper, lookups
 * of views and started screens, and fakes for surfaces, media players, the number keypad and
 * FileProvider's cache. A test usually calls open to reach a screen through StartActivity, then
 * next to build each following screen from the intent the last one started, with idleUntil in
 * between so posted and delayed work runs. mediaPlayers installs global ShadowMediaPlayer hooks,
 * so it must be called before the players it should record are made.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.zalveno.bylshop.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the user screens' tests: the main looper is run with its clock moving, so the screens'
 * delayed steps happen, and a screen is opened with the intent its caller started.
 */
final class UserScreens {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private UserScreens() {
    }

    /** Runs the main looper, its clock moving on, until done or 10 s of real time; returns done. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, while each round moves the looper's clock on by 50 ms.
        // Timers the screens post therefore fire although little real time passes, and the 10 ms
        // sleep lets background threads post back. Example: a step delayed 3 s is reached after 60
        // rounds, about 0.6 s of sleeping.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more, so one that became true during the last round still
        // counts.
        return done.getAsBoolean();
    }

    /** The first view of the type under view, null when there is none. */
    static <T extends View> T find(View view, Class<T> type) {
        // The loop never starts when view itself matches, so a match is returned before its
        // children. Otherwise the children are searched depth first in order, and the first hit
        // wins.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** Builds the activity that the caller started last, asserting it is of the class. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // When nothing, or another class, was started, the message shows the intent and the
        // expected class.
        assertTrue(intent + " opens " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // setup() creates, starts and resumes the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens StartActivity with the act, as an outside app does, and returns the screen it opened. */
    static <T extends Activity> T open(String act, Class<T> type) throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("act", act)).setup().get();
        assertTrue(idleUntil(start::isFinishing));
        return next(start, type);
    }

    /** Hands the player's TextureView its texture, as its window does once drawn, and returns it. */
    static SurfaceTexture giveSurface(TextureView view) {
        // The texture is made with texture name 0, and 960×540 matches the w960dp-h540dp qualifier
        // the screen tests run under.
        SurfaceTexture texture = new SurfaceTexture(0);
        // Calls the listener the player set on the view. Until one is set, this fails with a
        // NullPointerException, so the player must be set up first.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 960, 540);
        return texture;
    }

    /** The media players made from now on, in order; each video lasts 10 minutes. */
    static List<MediaPlayer> mediaPlayers() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every data source reports a 600000 ms (10 min) duration and a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        // Both hooks are static on ShadowMediaPlayer, so they apply to every player made later,
        // until replaced.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Whether the last of the players plays the url. */
    static boolean plays(List<MediaPlayer> players, String url) {
        // Only the newest player counts; an older one still playing the url does not.
        MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        // The url is compared as a DataSource, the form in which the shadow records a player's
        // source.
        return last != null && DataSource.toDataSource(url).equals(shadowOf(last).getDataSource()) && last.isPlaying();
    }

    /** Types the digits on the number keys of the phone login panel under root. */
    static void type(View root, String digits) {
        // Index i holds the id of the key for digit i.
        int[] keys = {R.id.number_keyboard_wrapper_btn0, R.id.number_keyboard_wrapper_btn1, R.id.number_keyboard_wrapper_btn2,
                R.id.number_keyboard_wrapper_btn3, R.id.number_keyboard_wrapper_btn4, R.id.number_keyboard_wrapper_btn5,
                R.id.number_keyboard_wrapper_btn6, R.id.number_keyboard_wrapper_btn7, R.id.number_keyboard_wrapper_btn8,
                R.id.number_keyboard_wrapper_btn9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0' to '9' onto 0 to 9, and any other character goes out of range
            // and fails. performClick returns false when the key has no listener, which fails the
            // assertion too.
            assertTrue(root.findViewById(keys[digit - '0']).performClick());
        }
    }

    /**
     * Forgets the download directories FileProvider keeps for InstallHelper's authority: it keeps
     * them once per process, and Robolectric gives each test directories of its own.
     */
    static void forgetInstallerPaths() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map of path strategies by authority. Clearing it
        // by reflection makes the next lookup read the paths again, for this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
