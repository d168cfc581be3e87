/*
 * Drives three screens in a 960x540 landscape configuration against a BmtvServerRule serving both
 * bylshop.server.url and update.server.url. Each test starts from a bare Activity and opens its
 * screen the way the app does: a page item's play or a click on the bottom bar. It then takes the
 * resulting screen with UserScreens.next. Results that arrive later are awaited with
 * UserScreens.idleUntil, whose boolean is asserted, so a wait that gives up fails the test.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.browser.js.DLBTerm;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.page.item.PersonalPageItem.PersonalContent;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.page.item.PersonalPageItem;
import com.zalveno.qdguanghan.ui.BottomLayout;
import com.zalveno.qdguanghan.ui.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import bmtv.server.BmtvServerRule;

/**
 * The about screen (device information, update check against the stand-in, cache clearing), the
 * information page of the ad of type "30", and the web page screen with its DLG_Term bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AboutAndWebPagesTest {
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url", "update.server.url");

    @Test
    public void aboutShowsTheDeviceChecksForUpdateAndClearsTheCache() throws Exception {
        // A bare Activity acts as the launching screen, so the intent it starts can be read from
        // it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalContent content = new PersonalContent();
        content.setContentType(ContentBase.ContentType.ABOUT);
        // The ABOUT page item is made from the enum's string name and is given a PersonalContent
        // of the same type before play.
        PersonalPageItem item = (PersonalPageItem) PageItemFactory.getInstance()
                .createPageItemByType(ContentBase.ContentType.ABOUT.toString(), home);
        item.setContent2(content);
        item.play();
        AboutActivity about = UserScreens.next(home, AboutActivity.class);

        ViewGroup info = about.findViewById(R.id.infoList);
        // Nine rows of device information; the third (index 2) must begin with the model label.
        assertEquals(9, info.getChildCount());
        assertTrue(((TextView) info.getChildAt(2)).getText().toString().startsWith(about.getString(R.string.model)));

        about.findViewById(R.id.id_bt_about_update).performClick();
        // The update dialog appears only after the server has answered the check, so it is awaited
        // instead of asserted at once.
        assertTrue(UserScreens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));

        // A file made in the cache directory must be gone after the clear-cache click.
        File cached = new File(about.getCacheDir(), "poster.png");
        assertTrue(cached.createNewFile());
        about.findViewById(R.id.id_bt_about_clear_cache).performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void infoPageShowsTheAdOfType30() throws Exception {
        // Cleared first so the wait below sees ads fetched in this test, not ones kept from an
        // earlier one.
        DataManager.getInstance().clear();
        // Routing a start with the search act fills DataManager with the GetADsData that the info
        // page reads.
        StartActivityTest.route(new Intent().putExtra("act", "search"));
        assertTrue(UserScreens.idleUntil(() -> DataManager.getInstance().get(GetADsData.class.getName()) != null));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The bottom bar's text view opens InfoActivity for the ad of type 30, whose title and
        // page URL come from the server.
        new BottomLayout(home).findViewById(R.id.textView).performClick();
        InfoActivity info = UserScreens.next(home, InfoActivity.class);
        assertEquals("Service terms", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(server.get().getUrl() + "pages/terms.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void linkPageLoadsItsUrlAndItsBridgeOpensScreens() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GetContentListData.Content content = new GetContentListData.Content();
        content.setContentType(ContentBase.ContentType.URL);
        content.setContentName("Tea week");
        // The page lives on the test server, so the WebView's last loaded URL can be compared
        // exactly.
        content.setLinkUrl(server.get().getUrl() + "pages/tea.html");
        PageItemFactory.getInstance().createPageItem(content, home).play();
        LinkActivity link = UserScreens.next(home, LinkActivity.class);

        assertEquals("Tea week", ((TextView) link.findViewById(R.id.activity_link_title_tv)).getText().toString());
        WebView browser = link.findViewById(R.id.activity_link_myBrowser);
        assertEquals(server.get().getUrl() + "pages/tea.html", shadowOf(browser).getLastLoadedUrl());

        // The object the screen registered under DLG_Term; calling it directly acts as the page's
        // JavaScript would.
        DLBTerm term = (DLBTerm) shadowOf(browser).getJavascriptInterface("DLG_Term");
        // The second argument becomes the menu ID extra of the CategoryActivity intent.
        term.openCatalog("2", "21");
        Intent catalog = shadowOf(link).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals("21", catalog.getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID"));
        term.openSearch();
        assertEquals(SearchActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());

        // The menu key opens the more dialog, and its close button finishes the link screen.
        link.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.link_more_close_btn).performClick();
        assertTrue(link.isFinishing());
    }
}
