package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.AddDeliverToList;
import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.item.DetailPageItem;
import com.zalveno.qdguanghan.page.item.MenuPageItem;
import com.zalveno.qdguanghan.page.item.ShopPageItem;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.page.item.SubMenuPageItem;
import com.zalveno.qdguanghan.page.item.UnknownPageItem;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.qdguanghan.ui.DetailVideoView;
import com.zalveno.qdguanghan.ui.PagesContainer;
import com.zalveno.qdguanghan.ui.PreView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.LoginInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bmtv.server.BmtvServer;

/**
 * The browse screens against the bmtv stand-in, each opened by its caller: category pages turned
 * by their labels and by the left navigation, a flash sale's slots, a subject, the HD gallery, a
 * content detail playing an episode, and a recommended product ordered after logging in with the
 * verification code.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land")
public class BrowseTest {
    private BmtvServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BmtvServer.start(0);
        System.setProperty("bylshop.server.url", server.getUrl());
        System.setProperty("location.server.url", server.getUrl() + "api.php?");
        app = RuntimeEnvironment.getApplication();
        // A TV is driven by keys, not in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        HomeDataKeeper keeper = HomeDataKeeper.getInstance(app);
        keeper.requestMenu();
        waitFor(keeper::isDone);
    }

    @After
    public void tearDown() {
        VolleyClient.getInstance().shutdown();
        HomeDataKeeper.getInstance(app).release();
        DataManager.getInstance().clear();
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on (the screens wait on delayed messages), until done
     * or until 5 s of real time passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Starts the activity of the intent a caller started, which must be of the type. */
    private static <T extends Activity> T opened(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A content of the stand-in's catalogue, as a page item holds it. */
    private static GetContentListData.Content content(JSONObject json) {
        GetContentListData.Content content = new GetContentListData.Content();
        content.fromJson(json);
        return content;
    }

    /** The sub-menu item a page shows for the menu. */
    private SubMenuPageItem subMenuItem(String menuId) throws Exception {
        JSONObject menu = HomeDataKeeper.getInstance(app).findMenu(menuId).getJson();
        return new SubMenuPageItem(content(new JSONObject().put("contenttype", "10").put("menu", menu)), app);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** How many shown TextViews under the view read the text. */
    private static int count(View view, String text) {
        int count = 0;
        for (String shown : texts(view, new ArrayList<String>())) {
            count += shown.equals(text) ? 1 : 0;
        }
        return count;
    }

    private static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /**
     * The category screen shows the first shopping menu ("1/5" products); focusing the second
     * entry of its row (labels or left navigation) turns the pager to the flash sale ("1/1").
     */
    private static void focusTurnsThePage(Activity activity, ViewGroup row, ViewPager pager) throws Exception {
        TextView count = activity.findViewById(R.id.category_product_count);
        waitFor(() -> row.getChildCount() == 4 && "1/5".equals(count.getText().toString()));
        assertEquals("Selected goods", ((TextView) row.getChildAt(0)).getText().toString());

        row.getChildAt(1).requestFocus();
        waitFor(() -> "1/1".equals(count.getText().toString()));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1/1", count.getText().toString());
    }

    @Test
    public void aLabelTurnsTheCategoryPage() throws Exception {
        new MenuPageItem(HomeDataKeeper.getInstance(app).findMenu("2"), app).play();
        CategoryActivity activity = opened(shadowOf(app).getNextStartedActivity(), CategoryActivity.class);
        focusTurnsThePage(activity, activity.findViewById(R.id.category_page_indicator),
                activity.findViewById(R.id.category_page_container));
    }

    /** The grid's first row shows its products; RIGHT on the page's last product turns the page. */
    @Test
    public void rightOnThePagesLastProductTurnsTheCategoryPage() throws Exception {
        new MenuPageItem(HomeDataKeeper.getInstance(app).findMenu("2"), app).play();
        CategoryActivity activity = opened(shadowOf(app).getNextStartedActivity(), CategoryActivity.class);
        PagesContainer pager = activity.findViewById(R.id.category_page_container);
        TextView count = activity.findViewById(R.id.category_product_count);
        waitFor(() -> texts(pager.getPage(0), new ArrayList<String>()).contains("Desk lamp"));
        assertTrue(texts(pager.getPage(0), new ArrayList<String>()).containsAll(java.util.Arrays.asList("Tea set", "\u00a5199", "Desk lamp", "\u00a589")));

        pager.getPage(0).findViewById(R.id.grid_page_recycler_view).requestFocus();
        for (int i = 0; i < 4; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("5/5", count.getText().toString());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The pager's scroll moves on as it draws.
        waitFor(() -> {
            pager.computeScroll();
            return "1/1".equals(count.getText().toString());
        });
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getPage(1).hasFocus());
    }

    /** DOWN on the grid's only row moves nowhere and leaves the screen's image loading resumed. */
    @Test
    public void downOnTheGridsLastRowLeavesImagesLoading() throws Exception {
        new MenuPageItem(HomeDataKeeper.getInstance(app).findMenu("2"), app).play();
        CategoryActivity activity = opened(shadowOf(app).getNextStartedActivity(), CategoryActivity.class);
        PagesContainer pager = activity.findViewById(R.id.category_page_container);
        waitFor(() -> texts(pager.getPage(0), new ArrayList<String>()).contains("Desk lamp"));
        pager.getPage(0).findViewById(R.id.grid_page_recycler_view).requestFocus();
        // the grid resumes loading 200 ms after it takes the focus; DOWN comes after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(GlideApp.with(activity).isPaused());
    }

    @Test
    public void theLeftNavigationTurnsTheCategoryPage() throws Exception {
        subMenuItem("21").play();
        CategoryActivityV2 activity = opened(shadowOf(app).getNextStartedActivity(), CategoryActivityV2.class);
        focusTurnsThePage(activity, activity.findViewById(R.id.leftNav), activity.findViewById(R.id.pager));
    }

    @Test
    public void theCategoryScreensShowTheirMenuAgainWhenRecreated() throws Exception {
        new MenuPageItem(HomeDataKeeper.getInstance(app).findMenu("2"), app).play();
        ActivityController<CategoryActivity> category =
                Robolectric.buildActivity(CategoryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        category.recreate();
        focusTurnsThePage(category.get(), category.get().findViewById(R.id.category_page_indicator),
                category.get().findViewById(R.id.category_page_container));

        subMenuItem("21").play();
        ActivityController<CategoryActivityV2> v2 =
                Robolectric.buildActivity(CategoryActivityV2.class, shadowOf(app).getNextStartedActivity()).setup();
        v2.recreate();
        focusTurnsThePage(v2.get(), v2.get().findViewById(R.id.leftNav), v2.get().findViewById(R.id.pager));
    }

    /**
     * The flash sale's slots show their products and stay open past the list's masking; OK opens
     * the product of the slot on sale, not that of a slot not yet started.
     */
    @Test
    public void aFlashSaleSlotShowsItsProductsAndOpensOnlyThoseOnSale() throws Exception {
        subMenuItem("22").play();
        LimitedShoppingActivity activity = opened(shadowOf(app).getNextStartedActivity(), LimitedShoppingActivity.class);
        ViewGroup labels = activity.findViewById(R.id.limited_shopping_label);
        ViewPager slots = activity.findViewById(R.id.limited_shopping_content);
        waitFor(() -> texts(slots, new ArrayList<String>()).contains("Wool scarf"));
        assertTrue(texts(labels, new ArrayList<String>()).containsAll(java.util.Arrays.asList("On sale", "Tonight")));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(activity.isFinishing());
        assertTrue(slots.getChildAt(0).findViewById(R.id.flash_sale_mask).isShown());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("s2211", opened(shadowOf(activity).getNextStartedActivity(), ShopDetailActivityV2.class)
                .getIntent().getStringExtra("contentid"));

        for (int i = 0; i < labels.getChildCount(); i++) {
            if (texts(labels.getChildAt(i), new ArrayList<String>()).contains("Tonight")) {
                labels.getChildAt(i).requestFocus();
            }
        }
        waitFor(() -> slots.getCurrentItem() == 1);
        assertEquals(1, slots.getCurrentItem());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(slots.getChildAt(1).hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSubjectShowsItsProductsAndOkOpensTheFirst() throws Exception {
        subMenuItem("24").play();
        SubjectActivity activity = opened(shadowOf(app).getNextStartedActivity(), SubjectActivity.class);
        View subject = activity.findViewById(R.id.subject_layout);
        waitFor(() -> texts(subject, new ArrayList<String>()).containsAll(java.util.Arrays.asList("Green tea", "Tea cups")));
        assertTrue(texts(subject, new ArrayList<String>()).containsAll(java.util.Arrays.asList("Green tea", "Tea cups")));
        waitFor(subject::hasFocus);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("s241", opened(shadowOf(activity).getNextStartedActivity(), ShopDetailActivityV2.class)
                .getIntent().getStringExtra("contentid"));
    }

    /** A subject recreated (configuration change) shows its products again, each once. */
    @Test
    public void aRecreatedSubjectShowsItsProductsOnce() throws Exception {
        subMenuItem("24").play();
        ActivityController<SubjectActivity> subject =
                Robolectric.buildActivity(SubjectActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        subject.recreate();
        View layout = subject.get().findViewById(R.id.subject_layout);
        waitFor(() -> count(layout, "Green tea") > 0);
        assertEquals(1, count(layout, "Green tea"));
        assertEquals(1, count(layout, "Tea cups"));
    }

    @Test
    public void theHdGalleryShowsItsListAndIndex() throws Exception {
        subMenuItem("23").play();
        HDGalleryActivity activity = opened(shadowOf(app).getNextStartedActivity(), HDGalleryActivity.class);
        TextView index = activity.findViewById(R.id.hd_gallery_index);
        waitFor(() -> "1/3".equals(index.getText().toString()));
        assertEquals("1/3", index.getText().toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor(() -> "2/3".equals(index.getText().toString()));
        assertEquals("2/3", index.getText().toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        ViewGroup list = activity.findViewById(R.id.hd_gallery_list);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(activity.findViewById(R.id.hd_gallery_list_layout).isShown());
        assertEquals(3, list.getChildCount());
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(list.getChildAt(1).isFocused());
        assertEquals("2/3", index.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the poster the stand-in serves
    public void aContentDetailPlaysTheChosenEpisode() throws Exception {
        new DetailPageItem(content(new JSONObject().put("contentid", "t302").put("contenttype", "2")), app).play();
        ContentActivity activity = opened(shadowOf(app).getNextStartedActivity(), ContentActivity.class);
        View free = activity.findViewById(R.id.detail_play_fd_linLay);
        waitFor(free::isShown);
        assertEquals("Old street", ((TextView) activity.findViewById(R.id.title_dec)).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.recommed), new ArrayList<String>()).contains("Mountain river"));

        free.performClick();
        GridView episodes = ShadowDialog.getLatestDialog().findViewById(R.id.series_dialog_gridv);
        assertEquals(2, episodes.getAdapter().getCount());
        episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.series_dialog_gv_item_tv).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZalvenoPlayerActivity.class.getName(), play.getComponent().getClassName());
        JSONObject playInfo = new JSONObject(play.getStringExtra("playInfo"));
        assertEquals("t302", playInfo.getString("contentId"));
        assertEquals(2, playInfo.getInt("sourceIndex"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the poster the stand-in serves
    public void aRecommendationReloadsTheDetailWithOnlyItsQualitiesAndOneRow() throws Exception {
        new DetailPageItem(content(new JSONObject().put("contentid", "m301").put("contenttype", "1")), app).play();
        ContentActivity activity = opened(shadowOf(app).getNextStartedActivity(), ContentActivity.class);
        View hd = activity.findViewById(R.id.detail_play_hd_linLay);
        waitFor(hd::isShown);
        ViewGroup recommends = activity.findViewById(R.id.recommed);
        ViewGroup row = (ViewGroup) recommends.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if ("Old street".equals(((TextView) row.getChildAt(i).findViewById(R.id.retitle)).getText().toString())) {
                row.getChildAt(i).findViewById(R.id.recomm).performClick();
            }
        }
        TextView title = activity.findViewById(R.id.title_dec);
        waitFor(() -> "Old street".equals(title.getText().toString()));
        assertEquals("Old street", title.getText().toString());
        assertEquals(View.GONE, hd.getVisibility());
        assertEquals(1, recommends.getChildCount());
    }

    /**
     * A product's detail plays its preview video, once its player has its surface, and shows its discount; the order
     * panel of a user with no address opens PersonalActivity with its 添加地址 button.
     */
    @Test
    public void aProductPlaysItsPreviewAndItsOrderPanelOpensTheAddresses() throws Exception {
        List<MediaPlayer> players = UserScreens.mediaPlayers();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new ShopPageItem(content(new JSONObject().put("contentid", "s201").put("contenttype", "8")), page).play();
        ShopDetailActivityV2 shop = opened(shadowOf(page).getNextStartedActivity(), ShopDetailActivityV2.class);
        waitFor(() -> UserScreens.find(shop.getWindow().getDecorView(), PlayViewV2.class) != null);
        PlayViewV2 preview = UserScreens.find(shop.getWindow().getDecorView(), PlayViewV2.class);
        SurfaceTexture texture = UserScreens.giveSurface(preview.getTextureView());
        assertTrue(UserScreens.idleUntil(() -> UserScreens.plays(players, server.getUrl() + "vod/s201-preview.mp4")));
        assertTrue(preview.isShown());
        // the detail's pause pauses the preview; its page, turned to the web detail and back, goes on with it unprepared
        int prepared = players.size();
        ViewPager pages = shop.findViewById(R.id.preview_viewpager);
        ((PreView) shop.findViewById(R.id.preview_layout)).pauseMedia();
        assertFalse(players.get(prepared - 1).isPlaying());
        UserScreens.find(pages, DetailVideoView.class).requestFocus();
        press(shop, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> {
            pages.computeScroll();
            return pages.getScrollX() == pages.getWidth();
        });
        // on the web detail the preview stays paused
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> {
            pages.computeScroll();
            return System.currentTimeMillis() > end;
        });
        assertFalse(players.get(prepared - 1).isPlaying());
        press(shop, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(UserScreens.idleUntil(() -> {
            pages.computeScroll();
            return pages.getScrollX() == 0 && UserScreens.plays(players, server.getUrl() + "vod/s201-preview.mp4");
        }));
        assertEquals(prepared, players.size());
        // the window takes its texture back as it goes, so no later player is handed this one
        preview.onSurfaceTextureDestroyed(texture);
        assertEquals("\u4e00\u952e\u8d2d\u4e70\u7acb\u51cf20\u5143",
                ((TextView) shop.findViewById(R.id.detail_preferential_information_tv)).getText().toString());

        String mobile = "13900139000";
        assertTrue(shop.findViewById(R.id.button_pay_phone).performClick());
        View login = shadowOf(app).getLatestPopupWindow().getContentView();
        UserScreens.type(login, mobile);
        waitFor(() -> texts(login, new ArrayList<String>()).contains(app.getString(R.string.verify_code_receive_tips)));
        UserScreens.type(login, server.getVerificationCode(mobile));
        waitFor(() -> login.findViewById(R.id.address_info_add_btn) != null);
        View add = login.findViewById(R.id.address_info_add_btn);
        assertTrue(add.isShown());
        assertTrue(add.performClick());
        assertEquals(PersonalActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /** A product left (Home) while its detail loads shows the detail when the user comes back. */
    @Test
    public void aProductLeftWhileLoadingShowsOnReturn() throws Exception {
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // a server that takes the request and never answers, so the detail is still loading
            System.setProperty("bylshop.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/bmtv/");
            ActivityController<ShopDetailActivityV2> shop = Robolectric.buildActivity(ShopDetailActivityV2.class,
                    new Intent(app, ShopDetailActivityV2.class).putExtra("contentid", "s201")).setup();
            shop.pause().stop();
            System.setProperty("bylshop.server.url", server.getUrl());
            shop.restart().start().resume();
            waitFor(() -> shop.get().findViewById(R.id.shop_detail_progress).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, shop.get().findViewById(R.id.shop_detail_content).getVisibility());
        }
    }

    /** A product detail opened offline shows the hint; once it is gone, the next one offline shows its own. */
    @Test
    public void theNextProductOpenedOfflineShowsItsOwnHint() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<ShopDetailActivityV2> first = Robolectric.buildActivity(ShopDetailActivityV2.class,
                new Intent().putExtra("contentid", "s241")).setup();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        first.pause().stop().destroy();
        Robolectric.buildActivity(ShopDetailActivityV2.class, new Intent().putExtra("contentid", "s241")).setup();
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next != hint);
        assertTrue(next.isShowing());
        next.dismiss();
    }

    @Test
    public void aRecommendedProductIsOrderedOnceTheVerificationCodeIsRight() throws Exception {
        String mobile = "13800138000";
        UserInfoData.DeliverToList address = new UserInfoData.DeliverToList();
        address.setRecipient("Wang");
        address.setPhone(mobile);
        address.setProvince("Guangdong");
        address.setCity("Shenzhen");
        address.setArea("Nanshan");
        address.setStreet("1 Tea road");
        address.setDefault(true);
        Object[] added = new Object[1];
        new AddDeliverToList(app, Config.getInstance()).setUserPhone(mobile).setDeliverToList(address)
                .execute(new AppBaseHandler(new IAppBaseCallback() {
                    @Override public void onProtocolSucceed(IProtocol p) { added[0] = true; }
                    @Override public void onProtocolFailed(IProtocol p) { added[0] = false; }
                    @Override public void onHttpFailed(IProtocol p) { added[0] = false; }
                }));
        waitFor(() -> added[0] != null);
        assertEquals(true, added[0]);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new UnknownPageItem(null, page).play();
        RecommendActivity recommend = opened(shadowOf(page).getNextStartedActivity(), RecommendActivity.class);
        ViewGroup list = recommend.findViewById(R.id.recommendList);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(list.isFocused());
        assertTrue(texts(list.getChildAt(0), new ArrayList<String>()).contains("Tea set"));
        press(recommend, KeyEvent.KEYCODE_DPAD_CENTER);
        ShopDetailActivityV2 shop = opened(shadowOf(recommend).getNextStartedActivity(), ShopDetailActivityV2.class);
        waitFor(() -> shop.findViewById(R.id.button_pay_phone).isShown());

        assertTrue(shop.findViewById(R.id.button_pay_phone).performClick());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View login = popup.getContentView();
        UserScreens.type(login, mobile);
        waitFor(() -> server.getVerificationCode(mobile) != null);
        String code = server.getVerificationCode(mobile);
        TextView info = login.findViewById(R.id.number_keyboard_header_info_tv);

        String wrong = code.equals("000000") ? "111111" : "000000";
        UserScreens.type(login, wrong);
        waitFor(() -> app.getString(R.string.verify_failed).equals(info.getText().toString()));
        assertTrue(LoginInfoUtil.shouldLogin(app));
        assertFalse(login.findViewById(R.id.order_info_view).isShown());

        for (int i = 0; i < wrong.length(); i++) {
            click(login, R.id.number_keyboard_wrapper_delete_btn);
        }
        UserScreens.type(login, code);
        View commit = login.findViewById(R.id.order_info_commit_btn);
        waitFor(commit::isShown);
        assertFalse(LoginInfoUtil.shouldLogin(app));
        waitFor(() -> texts(login, new ArrayList<String>()).contains("Wang"));

        commit.performClick();
        waitFor(() -> login.findViewById(R.id.order_info_result_linLay).isShown());
        assertEquals(1, server.getOrders().length());
        JSONObject order = server.getOrders().getJSONObject(0);
        assertEquals("s201", order.getString("contentid"));
        assertEquals(mobile, order.getString("userPhone"));
        assertEquals("1 Tea road", order.getString("street"));
    }
}
