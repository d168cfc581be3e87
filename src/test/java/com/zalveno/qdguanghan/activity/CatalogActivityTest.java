/*
 * Drives CatalogActivity under Robolectric on a 960×540 landscape screen, against the server the
 * rule starts, and asserts only through its views: the child menus in the expandable list, the
 * contents in the right grid, and the intent started when a grid item is confirmed. Each test
 * builds the activity with a parentid extra and then polls with UserScreens.idleUntil, because
 * menus and contents arrive asynchronously and assertions made straight after setup would meet an
 * empty or null adapter. The paging test changes the page size on a menu's content protocol, taken
 * from DataManager, before it selects that menu, so the order of those two steps matters.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bmtv.server.BmtvServerRule;

/**
 * The catalogue, opened with a parent menu as its extras say: the child menus on the left, the
 * contents of the chosen one on the right, paged on as the grid reaches its end, and a content
 * opened with OK.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land")
public class CatalogActivityTest {
    /**
     * The property name given to the rule is the same one the second test later overwrites with an
     * address where no server listens.
     */
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    @Test
    public void listsTheMenusAndPagesTheChosenOnesContents() throws Exception {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class,
                new Intent().putExtra("parentid", "2")).setup().get();
        GridView grid = catalog.findViewById(R.id.rightGridView);
        // The grid has no adapter until the first contents are bound, so the null check must come
        // before the count; 5 is the number of contents expected for the initial selection of
        // parent 2.
        assertTrue(UserScreens.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
        assertEquals("Shopping", ((TextView) catalog.findViewById(R.id.catalog_title_name)).getText().toString());
        ExpandableListView menus = catalog.findViewById(R.id.expandlist);
        // Parent 2 has four child menus, one group each; group 2 is then selected to reach the
        // menu with id 23.
        assertEquals(4, menus.getExpandableListAdapter().getGroupCount());

        // the gallery's contents come two a page, so the grid shows two and asks the third
        GetMenuData.Menu gallery = ((GetMenuData) DataManager.getInstance().get(GetMenuData.class.getName()))
                .getMenuById("23");
        // The page size must be set before group 2 is selected, or the request that the selection
        // triggers would already have gone out at the previous size.
        gallery.getContentListProtocol(catalog, Config.getInstance()).setPageSize(2);
        menus.setSelectedGroup(2);
        // With two contents a page, a count of 3 can only come from a second request, so this
        // proves the grid asked for more as it reached its end; the progress view being GONE shows
        // that no request is still pending.
        assertTrue(UserScreens.idleUntil(() -> grid.getAdapter().getCount() == 3));
        assertEquals(View.GONE, catalog.findViewById(R.id.progress_LinLay).getVisibility());

        grid.requestFocus();
        grid.setSelection(1);
        // lastRightIndex is the activity's record of the grid's selected position; waiting for it
        // ensures the OK key acts on position 1, the second content, whose id is g232.
        assertTrue(UserScreens.idleUntil(() -> catalog.lastRightIndex == 1));
        // DPAD_CENTER is the OK key; Robolectric records the intent the activity starts instead of
        // launching it, and the shadow hands it back.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent opened = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ShopDetailActivityV2.class.getName(), opened.getComponent().getClassName());
        assertEquals("g232", opened.getStringExtra("contentid"));
    }

    /**
     * Without child menus the grid shows the given menu over the whole width; a menu without
     * contents shows the hint; a catalogue whose menus never came closes cleanly.
     */
    @Test
    public void givenMenuAloneEmptyMenuAndNoMenus() throws Exception {
        CatalogActivity alone = Robolectric.buildActivity(CatalogActivity.class,
                new Intent().putExtra("parentid", "21").putExtra("menuId", "21")).setup().get();
        GridView grid = alone.findViewById(R.id.rightGridView);
        assertTrue(UserScreens.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5));
        // Five columns and an INVISIBLE left pane show that the grid takes the whole width when
        // menuId names a menu that has no children.
        assertEquals(5, grid.getNumColumns());
        assertEquals(View.INVISIBLE, alone.findViewById(R.id.catalog_left).getVisibility());

        // the first root menu, Live, lists no contents of its own
        CatalogActivity root = Robolectric.buildActivity(CatalogActivity.class,
                new Intent().putExtra("parentid", "0")).setup().get();
        // Root menu 0's first child lists no contents, so the nodata hint is expected instead of a
        // filled grid.
        assertTrue(UserScreens.idleUntil(() -> root.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));

        // no server answers: the menus never come, and the catalogue still closes
        System.setProperty("bylshop.server.url", "http://127.0.0.1:1/");
        Robolectric.buildActivity(CatalogActivity.class, new Intent().putExtra("parentid", "2")).setup().destroy();
    }
}
