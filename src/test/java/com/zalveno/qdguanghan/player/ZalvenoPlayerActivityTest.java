/*
 * Robolectric tests that start the player activity with intents, drive it by key events and check
 * which media player plays which URL from the rule's local server, along with dialogs, mask
 * children, the float layer's web page, volume and the native SDK wrapper. Each test builds the
 * activity through start, which fires the surface callbacks between create and start. setUp
 * records every MediaPlayer as it is made, and playing() inspects only the newest. waitUntil and
 * settle advance the paused main looper 10 ms at a time while sleeping in real time, so server
 * replies from other threads and the player's own timers both make progress. tearDown closes only
 * the activity most recently started.
 */
package com.zalveno.qdguanghan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmera.android.sdk.manager.SdkManager;
import com.melmera.android.sdk.manager.ServiceManager;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.player.ui.FloatLayerView;
import com.zalveno.qdguanghan.player.ui.LoadingViewFull;
import com.zalveno.qdguanghan.player.ui.PlayLiveBottomMask;
import com.zalveno.qdguanghan.player.ui.RecommendList;
import com.zalveno.qdguanghan.player.ui.SeekbarController;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.utils.BylReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bmtv.server.BmtvServerRule;

/**
 * The plain Application replaces the app's own, so whatever that application would set up, such as
 * the play report in setUp, has to be done by the tests themselves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZalvenoPlayerActivityTest {
    /**
     * Every expected data source and page URL below is built on server.get().getUrl(), so it
     * matches whatever port the rule's server is given.
     */
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");
    /**
     * Filled by the create listener in creation order, so the last element is always the newest
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Only the controller from the latest start call; a test that starts the activity twice has to
     * destroy the first one itself.
     */
    private ActivityController<ZalvenoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The application keeps the report of plays, as Wellenia sets it up.
        BylReport.instance(RuntimeEnvironment.getApplication());
        // Every data source reports a 600000 ms (ten-minute) duration and a 10 ms preparation
        // delay, so seeking to duration minus 1000 lands at 599000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        // Without this listener playing() would have no players to inspect.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A TV is driven by keys, not in touch mode, so the masks can take focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        // Null when a test fails before calling start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper with its clock following real time (the player's timers run on it). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // A 15-second real-time limit keeps a condition that never comes true from looping
        // forever; the assert below then fails the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock on 10 ms and runs what falls due; the sleep lets
            // server threads answer, whose replies are then posted to this looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Re-checked after the loop, so a timeout fails here rather than passing silently.
        assertTrue(done.getAsBoolean());
    }

    /** Starts the player, handing it the video surface once created, as its window does. */
    private ZalvenoPlayerActivity start(Intent intent) {
        // Only created at first, so the surface callbacks can run before start and resume,
        // matching the order a real window would follow.
        controller = Robolectric.buildActivity(ZalvenoPlayerActivity.class, intent).create();
        ZalvenoPlayerActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.viewIdSecond);
        // The fake holder never creates a surface by itself; each registered callback is told by
        // hand that one exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // visible() attaches the window, which the focus and isShown checks in the tests depend
        // on.
        controller.start().resume().visible();
        return activity;
    }

    private MediaPlayer playing(String path) {
        // An older player that is still playing is ignored; only the newest one counts.
        MediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
        // The comparison covers the whole URL, query included, so "vod/m301.mp4?index=1" and
        // "?index=2" are different sources.
        boolean opened = player != null
                && DataSource.toDataSource(server.get().getUrl() + path).equals(shadowOf(player).getDataSource());
        // Null until that source is open and playing, which lets waitUntil poll for a non-null
        // result.
        return opened && player.isPlaying() ? player : null;
    }

    private static void press(ZalvenoPlayerActivity activity, int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Each press costs a full second of real time, so two presses in a row take about two
        // seconds.
        settle(1000);
    }

    /** Lets the main looper run for the given real time (animations and hide timers run on it). */
    private static void settle(long millis) throws InterruptedException {
        // Unlike waitUntil there is no condition here; it always runs for the whole time given.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private String lastChannel() {
        // The player stores the id of the last live channel it played here; "" means none has been
        // stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_live_history", Context.MODE_PRIVATE)
                .getString("seriesId", "");
    }

    @Test
    public void liveChannelChangesByKeyAndByList() throws Exception {
        HomeDataKeeper menus = HomeDataKeeper.getInstance(RuntimeEnvironment.getApplication());
        // The menus are requested and awaited before the activity is built, so the live start
        // finds them already loaded.
        menus.requestMenu();
        waitUntil(menus::isDone);
        ZalvenoPlayerActivity activity = start(new Intent().putExtra("liveChannel", true));

        waitUntil(() -> playing("live/c101.m3u8") != null);
        // c101 is the channel played first without any key press.
        assertEquals("c101", lastChannel());

        // The channel list opens on the first play; back closes it, then down steps to the next
        // channel on the bottom bar.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitUntil(() -> playing("live/c102.m3u8") != null);
        assertEquals("c102", lastChannel());

        // The confirm key opens the channel list; choosing its first channel plays it again.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Adapter position 1 holds the channel that the click below turns out to play, c101.
        RecyclerView channels = activity.findViewById(R.id.channelMenu);
        waitUntil(() -> channels.findViewHolderForAdapterPosition(1) != null);
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> playing("live/c101.m3u8") != null);
        assertEquals("c101", lastChannel());

        // Once the bottom bar has hidden, down still steps to the next channel.
        View bar = maskChild(activity, PlayLiveBottomMask.class);
        // The bar's hide timer runs on the looper, which waitUntil advances.
        waitUntil(() -> bar.getVisibility() != View.VISIBLE);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitUntil(() -> playing("live/c102.m3u8") != null);
        assertEquals("c102", lastChannel());
    }

    /**
     * Searches from the last child backwards, so the topmost child of the type wins; returns null
     * when the mask has none.
     */
    private static <T extends View> T maskChild(ZalvenoPlayerActivity activity, Class<T> type) {
        ViewGroup mask = activity.getPlayMask();
        for (int i = mask.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(mask.getChildAt(i)))
                return type.cast(mask.getChildAt(i));
        }
        return null;
    }

    @Test
    public void contentPlaysSeeksAndPauses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(context, "m301",
                "Mountain river", ContentBase.ContentType.MOVIE, 0, 0, 0, "", "", ""));

        waitUntil(() -> playing("vod/m301.mp4?index=1") != null);
        MediaPlayer player = playing("vod/m301.mp4?index=1");
        // Waits until playback is past one second, so the seek below shows up as a clear jump.
        waitUntil(() -> player.getCurrentPosition() > 1000);

        // The first right key shows the seek bar, the next one moves it 30 s forward.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Starting from about 1 s, a 30 s step carries the position to at least 30000.
        waitUntil(() -> player.getCurrentPosition() >= 30000);

        press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        // Pausing by key also brings up a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void contentWhoseSourceCannotBeOpenedShowsTheErrorDialog() throws Exception {
        // setDataSource throws IOException for this exact URL only; the start below then has to
        // report the failure.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.get().getUrl() + "vod/m301.mp4?index=1"),
                new IOException("unreachable"));
        Context context = RuntimeEnvironment.getApplication();
        start(PlayInfoFactory.getInstance().createPlayIntentById(context, "m301",
                "Mountain river", ContentBase.ContentType.MOVIE, 0, 0, 0, "", "", ""));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSixteenByNineRatioKeepsTheScreenWidthAtNineSixteenthsHigh() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(context, "m301",
                "Mountain river", ContentBase.ContentType.MOVIE, 0, 0, 0, "", "", ""));
        waitUntil(() -> playing("vod/m301.mp4?index=1") != null);
        // Integer division in the check: a width of 960 must give a height of 540.
        activity.getPlayController().setRatio(2); // 16:9
        ViewGroup.LayoutParams video = activity.findViewById(R.id.viewIdSecond).getLayoutParams();
        assertEquals(video.width * 9 / 16, video.height);
    }

    @Test
    public void unmutingAfterARestartWhileMutedBringsTheVolumeBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Half the maximum, rounded down (7 for a maximum of 15), so the volume is above zero
        // before it is muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        Intent movie = PlayInfoFactory.getInstance().createPlayIntentById(context, "m301",
                "Mountain river", ContentBase.ContentType.MOVIE, 0, 0, 0, "", "", "");
        ZalvenoPlayerActivity activity = start(movie);
        waitUntil(() -> playing("vod/m301.mp4?index=1") != null);
        // The first mute key shows the volume bar, the next one mutes.
        press(activity, KeyEvent.KEYCODE_VOLUME_MUTE);
        press(activity, KeyEvent.KEYCODE_VOLUME_MUTE);
        // A muted stream reads as 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The player is closed and opened again while muted; the mute key unmutes.
        controller.pause().stop().destroy();
        ZalvenoPlayerActivity again = start(movie);
        waitUntil(() -> playing("vod/m301.mp4?index=1") != null);
        press(again, KeyEvent.KEYCODE_VOLUME_MUTE);
        press(again, KeyEvent.KEYCODE_VOLUME_MUTE);
        // After the restart the volume has to come back above zero, not stay at the muted 0.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
    }

    @Test
    public void aMaskChildShownAgainWhileItSlidesOutStaysVisible() throws Exception {
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "m301", "Mountain river", ContentBase.ContentType.MOVIE, 0, 0, 0, "", "", ""));
        waitUntil(() -> playing("vod/m301.mp4?index=1") != null);
        // The right key shows the seek bar; it is hidden and shown again within its 300 ms slide.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        SeekbarController bar = maskChild(activity, SeekbarController.class);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Hide and show follow each other before the slide can finish.
        activity.getPlayMask().hideChild(bar.getId());
        activity.getPlayMask().showChild(bar.getId());
        // 400 ms runs past the 300 ms slide's end, so a hide that still finished late would leave
        // the bar not VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /** The page the player's float layer shows, null while it is hidden. */
    private static String floatPage(ZalvenoPlayerActivity activity) {
        FloatLayerView layer = maskChild(activity, FloatLayerView.class);
        // isShown also requires every ancestor to be visible; the URL comes from the shadow
        // WebView's last load.
        return layer != null && layer.isShown() && layer.getVisibility() == View.VISIBLE
                ? shadowOf((WebView) layer.findViewById(R.id.webview)).getLastLoadedUrl() : null;
    }

    @Test
    public void saleItemPlaysItsSeriesUnderItsFloatLayer() throws Exception {
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "s201", "Tea set", ContentBase.ContentType.SHOP, 0, 0, 0, "", "", ""));
        waitUntil(() -> playing("vod/s201.mp4") != null);
        String page = server.get().getUrl() + "pages/s201.html";
        waitUntil(() -> page.equals(floatPage(activity)));
        // Two more seconds check that the layer keeps its page and is not replaced or hidden.
        settle(2000);
        assertEquals(page, floatPage(activity));
    }

    @Test
    public void aSaleItemShowsItsLoadingPictureWhileItLoads() throws Exception {
        // A new process makes the shared image loader afresh; an earlier test's may wait on a
        // dispatch that the cleared main looper dropped.
        Field loader = ImageReq.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        // Setting the static field to null makes the next image request build a new loader.
        loader.set(null, null);
        // The app's start keeps the ads, as LoadingActivity does.
        GetADs ads = new GetADs(RuntimeEnvironment.getApplication(), com.zalveno.qdguanghan.Config.getInstance());
        ads.execute(new AppBaseHandler(null));
        // Polls until the ad model holds content under the key "51".
        waitUntil(() -> ads.getModel().getAdContent("51") != null);
        // Stored under the class name of GetADsData, the key the data manager is read with.
        DataManager.getInstance().put(GetADsData.class.getName(), ads.getModel());
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "s201", "Tea set", ContentBase.ContentType.SHOP, 0, 0, 0, "", "", ""));
        LoadingViewFull loading = maskChild(activity, LoadingViewFull.class);
        // Waiting for the loading view to go first means its later showing can only come from the
        // buffering event.
        waitUntil(() -> playing("vod/s201.mp4") != null && !loading.isShown());
        // The stream stalls: the loading view comes up with the picture.
        shadowOf(playing("vod/s201.mp4")).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        ImageView picture = loading.findViewById(R.id.background);
        waitUntil(() -> loading.isShown() && picture.getDrawable() != null);
    }

    @Test
    public void saleFloatLayerReloadsItsPageWhenShownAgainAfterANetworkError() throws Exception {
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "s201", "Tea set", ContentBase.ContentType.SHOP, 0, 0, 0, "", "", ""));
        String page = server.get().getUrl() + "pages/s201.html";
        waitUntil(() -> page.equals(floatPage(activity)));
        // The connection drops while the page loads: the layer blanks itself, then it is hidden.
        FloatLayerView layer = maskChild(activity, FloatLayerView.class);
        WebView web = layer.findViewById(R.id.webview);
        // A connection error reported for the page URL while it loads.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "", page);
        assertEquals("about:blank", floatPage(activity));
        activity.getPlayMask().hideChild(layer.getId());
        settle(1000);
        // The next end of buffering shows the layer again, with its page.
        layer.onBufferingChanged(null, false);
        waitUntil(() -> floatPage(activity) != null);
        assertEquals(page, floatPage(activity));
    }

    @Test
    public void liveProgrammeFloatLayerShowsTheCurrentProgrammesPage() throws Exception {
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "l103", "Sale live", ContentBase.ContentType.LIVE, 0, 0, 0, "", "", ""));
        String pages = server.get().getUrl() + "pages/";
        waitUntil(() -> (pages + "s201.html").equals(floatPage(activity)));

        // The first programme ends within a minute; the looper's clock moves past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil(() -> (pages + "s202.html").equals(floatPage(activity)));
    }

    @Test
    public void seriesPlaysTheEpisodeChosenInItsListAndTheNextAtItsEnd() throws Exception {
        ZalvenoPlayerActivity activity = start(PlayInfoFactory.getInstance().createPlayIntentById(
                RuntimeEnvironment.getApplication(), "t302", "Old street", ContentBase.ContentType.TV, 2, 0, 0, "", "", ""));
        // The intent starts this series on t302-1.mp4 with query index=2.
        waitUntil(() -> playing("vod/t302-1.mp4?index=2") != null);

        // Down opens the list of episodes; choosing the first plays it.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        ViewGroup episodes = maskChild(activity, RecommendList.class).findViewById(R.id.recommend_list);
        // The list holds two episodes.
        assertEquals(2, episodes.getChildCount());
        episodes.getChildAt(0).performClick();
        waitUntil(() -> playing("vod/t302-1.mp4?index=1") != null);

        // At its end the second episode follows, without the end dialog.
        MediaPlayer player = playing("vod/t302-1.mp4?index=1");
        // At 599000 of 600000 ms, playback ends within a second.
        player.seekTo(player.getDuration() - 1000);
        waitUntil(() -> playing("vod/t302-2.mp4?index=1") != null);
        // Either no dialog has appeared, or the last one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The end of the last episode shows the end dialog.
        MediaPlayer last = playing("vod/t302-2.mp4?index=1");
        last.seekTo(last.getDuration() - 1000);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void p2pWrapperAnswersThroughItsNativeStandIn() throws Exception {
        // The host app loads the SDK's native library from its own libraries.
        System.loadLibrary("ys-jni");
        Application app = RuntimeEnvironment.getApplication();
        // init only starts the service; the wait below holds until it reports a data port.
        SdkManager.getInstance(app).init(7);
        // Both the singleton and a non-zero data port must exist before the calls below.
        waitUntil(() -> ServiceManager.getInstance() != null && ServiceManager.getInstance().getCoreServiceDataPort() != 0);

        ServiceManager manager = ServiceManager.getInstance(app);
        // 0 is the result expected from setting the battery value.
        assertEquals(0, manager.setBatteryValue(80));
        String source = server.get().getUrl() + "live/c101.m3u8";
        // The URL comes back unchanged, the same string that was passed in.
        assertEquals(source, manager.getUrl(source, "id", "42", "u1", null));
        // Released here, since tearDown only closes the activity.
        SdkManager.getInstance(app).release();
    }
}
