/*
 * Opens a film's detail screen the way an outside app would, through StartActivity with a
 * contentid, then checks the favourite toggle and the HD play button. openFilm waits for
 * StartActivity to finish, takes the ContentActivity it started, and waits until the HD button is
 * shown, which signals that the film's detail and fees have loaded. Both tests depend on that wait
 * before they click. favourites reads the stored list back through a newly opened FavoriteActivity
 * rather than the detail screen, so the assertions check what was persisted.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bmtv.server.BmtvServerRule;

/**
 * A film's detail (ContentActivity) for the stand-in's film, whose fees are 流畅 (id 1) and 高清
 * (id 2): its 收藏 button adds it to the favourites and takes it out, and a quality button plays
 * the fee of its quality.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the poster the stand-in serves
public class FilmDetailTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /** Opens the film's detail as an outside app does with its contentid, once its 高清 button shows. */
    private static ContentActivity openFilm() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("contentid", "m301")).setup().get();
        // StartActivity only routes: it finishes once it has started the next screen, so
        // isFinishing marks the point at which the started intent exists.
        assertTrue(UserScreens.idleUntil(start::isFinishing));
        ContentActivity detail = UserScreens.next(start, ContentActivity.class);
        // The method reference captures the view found at this moment; isShown is true only when
        // that view and all its ancestors are visible.
        assertTrue(UserScreens.idleUntil(detail.findViewById(R.id.detail_play_hd_linLay)::isShown));
        return detail;
    }

    /** The names FavoriteActivity lists. */
    private static List<String> favourites() throws InterruptedException {
        GridView grid = UserScreens.open("favorite", FavoriteActivity.class).findViewById(R.id.favorite_content);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The favourite screen's adapter holds HFRecordContent items, so the cast yields each
            // stored record's name in list order.
            names.add(((HFRecordContent) grid.getAdapter().getItem(i)).getContentName());
        }
        return names;
    }

    @Test
    public void collectionAddsTheFilmToTheFavouritesAndTakesItOut() throws Exception {
        ContentActivity detail = openFilm();
        View collection = detail.findViewById(R.id.detail_play_collection_linLay);
        TextView label = detail.findViewById(R.id.detail_play_collection_tv);
        assertEquals(detail.getString(R.string.hf_button_favorite), label.getText().toString());

        // The first click switches the label and stores one record; the second click reverses
        // both, and the empty list shows that removing leaves no duplicate behind.
        collection.performClick();
        assertEquals(detail.getString(R.string.hf_button_has_favorite), label.getText().toString());
        assertEquals(Arrays.asList("Mountain river"), favourites());

        collection.performClick();
        assertEquals(detail.getString(R.string.hf_button_favorite), label.getText().toString());
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void theHdButtonPlaysTheHdFee() throws Exception {
        ContentActivity detail = openFilm();
        detail.findViewById(R.id.detail_play_hd_linLay).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZalvenoPlayerActivity.class.getName(), play.getComponent().getClassName());
        JSONObject playInfo = new JSONObject(play.getStringExtra("playInfo"));
        assertEquals("m301", playInfo.getString("contentId"));
        // tagRate carries the fee id of the chosen quality: 2 is 高清, where 流畅 would give 1.
        assertEquals(2, playInfo.getInt("tagRate"));
    }
}
