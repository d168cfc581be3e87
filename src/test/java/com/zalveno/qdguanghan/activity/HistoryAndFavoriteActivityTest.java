/*
 * Exercises the combined HistoryAndFavoriteActivity, whose menu entries switch one shared grid
 * when they gain focus rather than when clicked. The first test makes a history record by routing
 * a contentid through StartActivityTest.route and a favourite by saving one directly. It then
 * checks each list, a replay from the history, and that history is cleared only by the confirming
 * button, with favourites kept. The second test turns on submenus with a system property before
 * the screen is built and clears it in finally, so later tests see the default. Records persist
 * through HFRecordManager, so whatever is saved before a screen is built is what it lists.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bmtv.server.BmtvServerRule;

/**
 * History and favourites on one screen: the records that playing and favouriting made, a record
 * replayed, the history cleared only once confirmed; and, with submenus, records grouped by type,
 * an installed app's among the local apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HistoryAndFavoriteActivityTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /**
     * The type string is "history" or "favorite" as these tests use it; the content type decides
     * the submenu group the record falls into.
     */
    private static HFRecordContent record(String type, ContentBase.ContentType contentType, String id, String name) {
        HFRecordContent record = HFRecordContent.createRecord(type, contentType);
        record.setContentId(id);
        record.setContentName(name);
        return record;
    }

    /**
     * Presses the clear entry and then the given dialog button; whichever button is pressed must
     * close the dialog, and the caller then checks the stored records to tell confirm from cancel.
     */
    private static void clearHistory(HistoryAndFavoriteActivity screen, int button) {
        screen.findViewById(R.id.hf_clear_history).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(button).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void listsReplaysAndClearsOnlyOnceConfirmed() throws Exception {
        // Routing m301 through StartActivity is what leaves the history record for "Mountain
        // river" that the later assertions expect.
        assertEquals(ContentActivity.class.getName(), StartActivityTest.route(new Intent().putExtra("contentid", "m301")));
        HFRecordManager.saveRecord(RuntimeEnvironment.getApplication(),
                record("favorite", ContentBase.ContentType.SHOP, "s202", "Rice cooker"));

        HistoryAndFavoriteActivity screen = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.history_favorite_content);
        // requestFocus returns true only if the view took focus, and taking focus is what loads
        // that entry's records into the grid.
        assertTrue(screen.findViewById(R.id.hf_menu_favorite).requestFocus());
        assertEquals("Rice cooker", ((HFRecordContent) grid.getAdapter().getItem(0)).getContentName());
        assertTrue(screen.findViewById(R.id.hf_menu_history).requestFocus());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Mountain river", ((HFRecordContent) grid.getAdapter().getItem(0)).getContentName());

        // A null convertView makes the adapter inflate a fresh item view; its click starts the
        // replay.
        grid.getAdapter().getView(0, null, grid).performClick();
        // The replay intent is polled for because it may not be started within the click itself.
        assertTrue(UserScreens.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZalvenoPlayerActivity.class.getName(), replay.getComponent().getClassName());
        assertTrue(replay.getStringExtra("playInfo").contains("m301"));

        assertTrue(screen.findViewById(R.id.hf_menu_clear).requestFocus());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_favorite_clear_content).getVisibility());
        // R.id.i leaves the one history record in place and R.id.k removes it, so on this screen k
        // is the confirming button; the favourite survives because clearing touches only history.
        clearHistory(screen, R.id.i);
        assertEquals(1, HFRecordManager.getRecords(screen, "history", "").size());
        clearHistory(screen, R.id.k);
        assertTrue(HFRecordManager.getRecords(screen, "history", "").isEmpty());
        assertEquals(1, HFRecordManager.getRecords(screen, "favorite", "").size());
        assertTrue(screen.findViewById(R.id.hf_menu_history).requestFocus());
        TextView hint = screen.findViewById(R.id.history_favorite_none_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The expected text starts with a zero-width space (U+200B), so the comparison only passes
        // if the hint keeps that character.
        assertEquals("\u200b还没有任何历史记录", hint.getText().toString());
    }

    @Test
    public void withSubmenusGroupsTheRecordsByType() throws Exception {
        HFRecordContent app = record("history", ContentBase.ContentType.APP, "a1", "This app");
        app.setPackageName(RuntimeEnvironment.getApplication().getPackageName());
        HFRecordManager.saveRecord(RuntimeEnvironment.getApplication(), app);
        HFRecordManager.saveRecord(RuntimeEnvironment.getApplication(),
                record("history", ContentBase.ContentType.MOVIE, "m301", "Mountain river"));
        System.setProperty("bylshop.submenu.enabled", "true");
        try {
            HistoryAndFavoriteActivity screen = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
            assertTrue(screen.findViewById(R.id.hf_menu_history).requestFocus());
            ViewGroup submenu = screen.findViewById(R.id.history_favorite_submenu);
            assertEquals(View.VISIBLE, submenu.getVisibility());
            // Expected order: 全部 for all records first, then one label per content type present,
            // here movie and app.
            String[] labels = {"全部", "电影", "本地应用"};
            assertEquals(labels.length, submenu.getChildCount());
            for (int i = 0; i < labels.length; i++) {
                assertEquals(labels[i], ((TextView) submenu.getChildAt(i)).getText().toString());
            }
            // Focusing the third label filters the grid to APP records; the app record carries
            // this application's own package name, so it is installed and is listed among local
            // apps.
            assertTrue(submenu.getChildAt(2).requestFocus());
            GridView grid = screen.findViewById(R.id.history_favorite_content);
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals("This app", ((HFRecordContent) grid.getAdapter().getItem(0)).getContentName());
        } finally {
            System.clearProperty("bylshop.submenu.enabled");
        }
    }
}
