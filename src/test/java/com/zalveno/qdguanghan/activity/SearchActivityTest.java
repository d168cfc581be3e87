/*
 * Opens SearchActivity the way the home top bar does: the test builds a plain activity hosting
 * MainTopBar, clicks its search area and builds the started screen from that intent. type presses
 * ImeBoard keys by their position in KEYS, and results waits until SearchResultFrag's title names
 * the keyword in curly quotes before reading the grid's content names. The recommendation fragment
 * shows while the input is empty and the result fragment shows once keys are typed.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.fragment.SearchRecommendFrag;
import com.zalveno.qdguanghan.fragment.SearchResultFrag;
import com.zalveno.qdguanghan.ui.ImeBoard;
import com.zalveno.qdguanghan.ui.MainTopBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import bmtv.server.BmtvServerRule;

/**
 * The search screen, opened from the home screen's top bar: the keys typed search the stand-in's
 * contents by name and list what it found, a keyword it does not know shows that nothing was found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchActivityTest {
    /**
     * A character's index in this string is its item position on the ImeBoard, so 'A' is 0, 'E' is
     * 4 and 'T' is 19.
     */
    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    private static SearchActivity openFromTopBar() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // MainTopBar is created by the test rather than inflated from a layout, and its search
        // click starts SearchActivity from the host activity.
        new MainTopBar(home, null).findViewById(R.id.search_layout).performClick();
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void type(SearchActivity search, String keys) {
        ImeBoard board = search.findViewById(R.id.search_ime_board);
        for (char key : keys.toCharArray()) {
            // The view passed is null and only the position counts; a character not in KEYS would
            // give position -1.
            board.performItemClick(null, KEYS.indexOf(key), 0);
        }
    }

    /**
     * Returns the first attached fragment of the requested type, or null when none is attached.
     */
    private static <T> T fragment(SearchActivity search, Class<T> type) {
        for (Object fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Waits for the results of the keyword and returns the names listed. */
    private static List<String> results(SearchActivity search, String keyword) throws InterruptedException {
        SearchResultFrag resultFrag = fragment(search, SearchResultFrag.class);
        TextView title = resultFrag.getView().findViewById(R.id.search_result_title);
        // The result of idleUntil is not asserted here; a timeout shows up in the visibility check
        // or in the names that follow.
        UserScreens.idleUntil(() -> title.getText().toString().contains("“" + keyword + "”"));
        assertTrue(resultFrag.isVisible());
        GridView grid = resultFrag.getView().findViewById(R.id.search_result_grid);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((GetContentListData.Content) grid.getAdapter().getItem(i)).getContentName());
        }
        return names;
    }

    @Test
    public void keywordListsTheMatchesAndAnUnknownOneShowsNone() throws Exception {
        SearchActivity search = openFromTopBar();
        SearchRecommendFrag hotwords = fragment(search, SearchRecommendFrag.class);
        // The recommendation fragment is ready once it can take content focus.
        UserScreens.idleUntil(hotwords::canRequestContentFocus);
        assertTrue(hotwords.isVisible());

        type(search, "TEA");
        // All three names contain "tea" in any case, and the list keeps the order in which the
        // server returned them.
        assertEquals(List.of("Tea set", "Green tea", "Tea cups"), results(search, "TEA"));
        View noResult = fragment(search, SearchResultFrag.class).getView().findViewById(R.id.search_no_result);
        assertEquals(View.GONE, noResult.getVisibility());

        // Clear, then a keyword no content has.
        ((ImeBoard) search.findViewById(R.id.search_ime_board)).clear();
        // Clearing the input brings the recommendation fragment back, so the next keyword starts
        // from an empty search.
        UserScreens.idleUntil(hotwords::isVisible);
        assertTrue(hotwords.isVisible());
        type(search, "QZX");
        // A keyword that matches no name leaves the grid empty and shows the no-result view.
        assertEquals(List.of(), results(search, "QZX"));
        assertEquals(View.VISIBLE, noResult.getVisibility());
    }
}
