package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.fragment.ShopDetailPlayFrag;
import com.zalveno.qdguanghan.page.item.ShopPageItem.ShopContent;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivityV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

import bmtv.server.BmtvServerRule;

/**
 * The older product detail, started with the product in "contentKey": it shows the product, its
 * QR panel and the products listed with it, keeps it as a favourite, and its play action opens the
 * TextureView player on the product's video, which Back closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ShopDetailActivityTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /** Starts the screen as Android does, keys driving it as on a TV, and waits for its page. */
    private static ActivityController<ShopDetailActivity> start(String id, String url) throws InterruptedException {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        ShopContent product = new ShopContent();
        product.id = id;
        product.url = url;
        ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra("contentKey", product)).setup();
        View page = controller.get().findViewById(R.id.shop_detail_page);
        assertTrue(UserScreens.idleUntil(() -> page.getVisibility() == View.VISIBLE));
        // the page takes focus a moment after it is filled
        assertTrue(UserScreens.idleUntil(page::hasFocus));
        return controller;
    }

    private static String text(ShopDetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductKeepsFavouriteAndPlaysItsVideo() throws Exception {
        ActivityController<ShopDetailActivity> controller = start("s201", "/vod/s201.mp4");
        ShopDetailActivity screen = controller.get();
        assertEquals("Tea set", text(screen, R.id.shop_detail_name));
        assertEquals(screen.getString(R.string.goods_no_sc, "TS", "0201"), text(screen, R.id.shop_detail_number));
        assertEquals("\uffe5199.00", text(screen, R.id.shop_detail_price));
        assertEquals("A tea set of six cups.", text(screen, R.id.shop_detail_describe));
        ViewGroup recommend = screen.findViewById(R.id.shop_detail_recommend_items);
        assertEquals(5, recommend.getChildCount());
        assertEquals("Rice cooker", ((TextView) recommend.getChildAt(1).findViewById(R.id.shop_detail_recommend_name)).getText());

        // buttons: previous and next part, the QR code, the favourite
        ViewGroup buttons = screen.findViewById(R.id.shop_detail_button_box);
        assertEquals(4, buttons.getChildCount());
        // the QR panel opens once, however often asked, until a click on it closes it
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(2).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        Fragment panel = screen.getSupportFragmentManager().findFragmentById(R.id.shop_detail_recommend);
        assertTrue(panel instanceof ShopDetailPlayFrag && panel.isVisible());
        assertEquals(2, screen.getSupportFragmentManager().getFragments().size());
        panel.getView().performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(((ShopDetailPlayFrag) panel).isClosed());

        TextView favourite = (TextView) buttons.getChildAt(3);
        favourite.performClick();
        assertTrue(HFRecordManager.hasRecord(screen, "favorite", "s201"));
        assertEquals(screen.getString(R.string.hf_button_has_favorite), favourite.getText().toString());
        favourite.performClick();
        assertFalse(HFRecordManager.hasRecord(screen, "favorite", "s201"));
        assertEquals(screen.getString(R.string.hf_button_favorite), favourite.getText().toString());

        List<MediaPlayer> players = UserScreens.mediaPlayers();
        // the confirm key plays the video the page has selected
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ActivityController<ZalvenoPlayerActivityV2> player = Robolectric.buildActivity(ZalvenoPlayerActivityV2.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        controller.pause().stop();
        // the player's window hands it its texture once drawn
        UserScreens.giveSurface(player.get().findViewById(R.id.surfaceView));
        assertTrue(UserScreens.idleUntil(() -> UserScreens.plays(players, server.get().getUrl() + "vod/s201.mp4")));
        // Back, twice as its tip asks, closes the player
        for (int i = 0; i < 2; i++) {
            player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    @Test
    public void theNextAndPreviousPartButtonsJumpInTheInlineVideo() throws Exception {
        List<MediaPlayer> players = UserScreens.mediaPlayers();
        ShopDetailActivity screen = start("s201", "/vod/s201.mp4").get();
        // the inline player's window hands it its texture once drawn
        UserScreens.giveSurface(UserScreens.find(screen.findViewById(R.id.play_view), TextureView.class));
        assertTrue(UserScreens.idleUntil(() -> UserScreens.plays(players, server.get().getUrl() + "vod/s201.mp4")));
        MediaPlayer player = players.get(players.size() - 1);
        ViewGroup buttons = screen.findViewById(R.id.shop_detail_button_box);
        // the ten-minute video is cut in five parts of two minutes; the next part starts at 2:00
        assertTrue(UserScreens.idleUntil(() -> {
            buttons.getChildAt(1).performClick();
            return player.getCurrentPosition() >= 120000;
        }));
        assertTrue(player.getCurrentPosition() < 240000);
        buttons.getChildAt(0).performClick();
        assertTrue(UserScreens.idleUntil(() -> player.getCurrentPosition() < 120000));
    }

    @Test
    public void productWithoutVideoShowsNoPlayerButItsFavouriteButton() throws Exception {
        ShopDetailActivity screen = start("s2211", null).get();
        assertEquals("Wool scarf", text(screen, R.id.shop_detail_name));
        assertEquals(View.GONE, screen.findViewById(R.id.play_view).getVisibility());
        assertFalse(screen.findViewById(R.id.shop_detail_media_window).isFocusable());
        ViewGroup buttons = screen.findViewById(R.id.shop_detail_button_box);
        assertEquals(1, buttons.getChildCount());
        assertEquals(screen.getString(R.string.hf_button_favorite), ((TextView) buttons.getChildAt(0)).getText().toString());
    }
}
