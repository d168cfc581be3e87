/*
 * Runs the same flows against the separate HistoryActivity and FavoriteActivity screens.
 * replayAndClear is shared by both: it expects exactly one record, clicks a view inside that
 * record's item to replay it, and checks which activity starts. It then deletes through the
 * confirmation dialog and checks that the grid, the empty-state view and the stored records are
 * all empty. The history case gets its record by routing a contentid through StartActivity, the
 * favourite cases save one directly, and one test removes records while FavoriteActivity is
 * stopped and expects the list refreshed on return.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bmtv.server.BmtvServerRule;

/**
 * History and favourites: a content played from the external entry is listed in the history, a
 * click on it plays it again, clearing empties the list and the stored records; the same for a
 * favourite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HistoryFavoriteTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /** Checks the one record listed, replays it and clears the list through the confirmation. */
    private static void replayAndClear(Activity screen, int gridId, int recordViewId, int deleteId, int emptyId,
                                       String name, Class<?> replayedBy, String recordType) {
        GridView grid = screen.findViewById(gridId);
        assertEquals(1, grid.getAdapter().getCount());
        HFRecordContent record = (HFRecordContent) grid.getAdapter().getItem(0);
        assertEquals(name, record.getContentName());

        // The click target is a child inside the item layout, and its id differs per screen, so
        // the caller passes it.
        View recordView = grid.getAdapter().getView(0, null, grid).findViewById(recordViewId);
        recordView.performClick();
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(replayedBy.getName(), replay.getComponent().getClassName());

        screen.findViewById(deleteId).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView positive = confirm.findViewById(R.id.k);
        // The dialog's ids do not fix which button confirms, so the one whose text equals
        // R.string.ok is pressed: k if its label reads OK, otherwise i.
        confirm.findViewById(screen.getString(R.string.ok).equals(positive.getText().toString()) ? R.id.k : R.id.i).performClick();
        // The same grid object is checked again, so the screen must refresh its existing adapter
        // in place after deleting.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(emptyId).getVisibility());
        assertTrue(HFRecordManager.getRecords(screen, recordType, "").isEmpty());
    }

    @Test
    public void playedContentIsInTheHistoryUntilCleared() throws Exception {
        assertEquals(ContentActivity.class.getName(), StartActivityTest.route(new Intent().putExtra("contentid", "m301")));

        HistoryActivity history = UserScreens.open("history", HistoryActivity.class);
        // On this screen a history record replays through ContentActivity, unlike the combined
        // screen, which starts the player directly.
        replayAndClear(history, R.id.history_content, R.id.hf_record_item_layout, R.id.history_delete,
                R.id.history_no_content, "Mountain river", ContentActivity.class, "history");
    }

    @Test
    public void favouriteRemovedElsewhereIsGoneOnReturn() throws Exception {
        HFRecordContent favourite = HFRecordContent.createRecord("favorite", ContentBase.ContentType.SHOP);
        favourite.setContentId("s202");
        favourite.setContentName("Rice cooker");
        HFRecordManager.saveRecord(RuntimeEnvironment.getApplication(), favourite);
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
        GridView grid = screen.get().findViewById(R.id.favorite_content);
        assertEquals(1, grid.getAdapter().getCount());
        // The favourite is removed elsewhere while the screen is in the background.
        screen.pause().stop();
        HFRecordManager.removeRecordsByType(RuntimeEnvironment.getApplication(), "favorite");
        screen.restart().start().resume();
        // The grid found before stopping is reused, so this passes only if the resumed screen
        // reloads its records into the same adapter.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.favorite_no_content).getVisibility());
    }

    @Test
    public void favouriteIsListedUntilCleared() throws Exception {
        HFRecordContent favourite = HFRecordContent.createRecord("favorite", ContentBase.ContentType.SHOP);
        favourite.setContentId("s202");
        favourite.setContentName("Rice cooker");
        // The fully qualified name is the same class the other tests import.
        HFRecordManager.saveRecord(org.robolectric.RuntimeEnvironment.getApplication(), favourite);

        FavoriteActivity favorites = UserScreens.open("favorite", FavoriteActivity.class);
        // A favourite of content type SHOP replays through ShopDetailActivityV2 rather than the
        // film detail.
        replayAndClear(favorites, R.id.favorite_content, R.id.rl_favo, R.id.favorite_delete,
                R.id.favorite_no_content, "Rice cooker", ShopDetailActivityV2.class, "favorite");
    }
}
