/*
 * Shows a two-pane category browser: a left navigation list of sibling menus and a vertical pager
 * with one CategoryPage per menu, kept on the same index. Menu data comes from the shared
 * HomeDataKeeper cache when it has entries, otherwise from a GetMenu request whose reply arrives
 * in onProtocolSucceed. Either path ends in bindMenus, which fills both adapters and then selects
 * currentMenu after a delay. The target menu is read from the launch intent or from saved state,
 * and onSaveInstanceState writes it back under the same keys. Focus moves between the panes
 * through setFocusOnPager, the left D-pad key and edge moves reported by pages, which step the
 * pager one page up or down.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.LeftNavAdapter;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.CategoryPage;
import com.zalveno.qdguanghan.page.IPage;
import com.zalveno.qdguanghan.ui.LeftNavView;
import com.zalveno.qdguanghan.ui.VerticalViewPager;
import com.zalveno.utils.TongJi;

import java.util.List;

public class CategoryActivityV2 extends ActivityBase implements
        IAppBaseCallback, LeftNavView.LeftNavListener,
        CategoryPage.OnChangeInfoListener, ViewPager.OnPageChangeListener {

    private AppBaseHandler handler;
    private GetMenuData menuData;
    /**
     * Child menus of parentId; entry i is nav item i and pager page i. Null until the first load.
     */
    List<GetMenuData.Menu> menus;
    /**
     * Menu whose children fill both panes; if it is still empty after loadMenuFromIntent the
     * activity finishes.
     */
    private String parentId;
    /**
     * Menu to select after binding; only its id, parent id and title are set, and these three are
     * what gets saved.
     */
    private GetMenuData.Menu currentMenu;

    private LeftNavView leftNav;
    private VerticalViewPager pager;
    private LeftNavAdapter leftNavAdapter;
    private UiPagerAdapter pagerAdapter;
    private TextView productCountView;

    private HomeDataKeeper dataKeeper;

    @Override
    protected String getPageName2() {
        return "CategoryActivityV2";
    }

    /**
     * True only while this activity's own GetMenu request is outstanding; onProtocolSucceed uses
     * it to tell that reply apart from the keeper's.
     */
    private boolean fetchingMenu = false;
    private void requestMenu(String menuId) {
        fetchingMenu = true;
        // handler was built with this activity, so the result comes back through onProtocolSucceed
        // or one of the failure callbacks.
        new GetMenu(getBaseContext(), Config.getInstance()).setMenuId(menuId)
                .execute(handler);
    }

    private void scheduleSelectCurrent() {
        // Selection runs 500 ms later on the nav's message queue rather than at once.
        leftNav.postDelayed(()->{
            selectCurrentMenu();
        }, 500);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetMenu){
            if (fetchingMenu){
                menuData = (GetMenuData) protocol.getModel();
                menus = menuData.getMenuList();
                fetchingMenu = false;
                bindMenus();
            } else {
                // A GetMenu success while no own request is pending is taken as the keeper's
                // refresh started in initMenu, so the full tree is reread from the keeper and the
                // intent is resolved again.
                menuData = dataKeeper.getMenuData();
                loadMenuFromIntent();
            }
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        if (protocol instanceof GetMenu) {
            // Clearing the flag lets initMenu start a new request later; nothing is retried here.
            fetchingMenu = false;
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (protocol instanceof GetMenu) {
            fetchingMenu = false;
        }
    }

    @Override
    public void onFocusRight() {
        // Unblocks pager children and blocks nav children before moving focus, otherwise the pager
        // could not hand focus to a page item.
        setFocusOnPager(false);
        pager.requestFocus();
    }

    @Override
    public void onFocusUp(int position) {
    }

    private void initLeftNav() {
        leftNav = findViewById(R.id.leftNav);
        leftNav.setLeftNavListener(this);
        // Choosing a nav item turns the pager to the same index.
        leftNav.setOnNavItemSelectListener((pos)-> {
            selectPage(pos);
        });
        leftNavAdapter = new LeftNavAdapter();
        leftNav.setAdapter(leftNavAdapter);
    }

    private void initViews() {
        productCountView = findViewById(R.id.category_product_count);
        initLeftNav();
        initPager();
        // Focus starts in the left nav, since pager children are blocked.
        setFocusOnPager(true);
    }

    private void initPager() {
        pager = findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pagerAdapter = new UiPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Matches by menu id, not by object; if no id matches nothing is selected. Example: ids [A, B,
     * C] with currentMenu id B select nav position 1 and pager page 1.
     */
    private void selectCurrentMenu() {
        for (int i = 0; i < menus.size(); i++) {
            GetMenuData.Menu menu = menus.get(i);
            if (menu.getMenuId().equals(currentMenu.getMenuId())) {
                leftNav.setSelectPosition(i, true);
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    private void selectPage(int pos){
        // Changes the page only when pos differs from the current one.
        if (pos != pager.getCurrentItem()){
            pager.setCurrentItem(pos);
        }
    }

    /**
     * Runs 200 ms after onEdgeMove turned the page; if the pager has since moved elsewhere, pos no
     * longer matches and nothing happens. Focus enters the new page from its top at inner position
     * inPos.
     */
    private void goToNextPage(int pos, int inPos) {
        if (pos == pager.getCurrentItem()){
            ((CategoryPage)pagerAdapter.getCurrentPage()).requestFocusAt(View.FOCUS_DOWN, inPos);
            leftNav.setSelectPosition(pos, false);
        }
    }

    /**
     * Mirror of goToNextPage: focus enters the new page from its bottom at inner position inPos.
     */
    private void goToPreviousPage(int pos, int inPos) {
        if (pos == pager.getCurrentItem()){
            ((CategoryPage)pagerAdapter.getCurrentPage()).requestFocusAt(View.FOCUS_UP, inPos);
            leftNav.setSelectPosition(pos, false);
        }
    }

    /**
     * A non-null bundle comes from saved state and restores currentMenu, then rebuilds menus from
     * the cache or the server. A null bundle takes the menu from the intent, either right away or
     * once the keeper's request succeeds.
     */
    private void initMenu(Bundle bundle) {
        // A new Menu on every call, so a repeat call from onNewIntent or onRestoreInstanceState
        // replaces the earlier selection.
        currentMenu = new GetMenuData.Menu();
        if (bundle != null){
            currentMenu.setMenuId(bundle.getString("com.zalveno.qdguanghan.activity.MENU.ID"));
            currentMenu.setParentMenuId(bundle.getString("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
            currentMenu.setMenuTitle(bundle.getString("com.zalveno.qdguanghan.activity.MENU.TITLE"));
            parentId = currentMenu.getParentMenuId();
            // With no saved parent id nothing is loaded here.
            if (!TextUtils.isEmpty(parentId)) {
                menuData = dataKeeper.getMenuData();
                if (menuData != null) {
                    menus = menuData.getChildMenus(parentId);
                }
                if (menus != null && !menus.isEmpty()) {
                    bindMenus();
                } else if (!fetchingMenu) {
                    requestMenu(parentId);
                }
            }
        } else {
            menuData = dataKeeper.getMenuData();
            // An empty cache makes the keeper fetch; its success reaches onProtocolSucceed with
            // fetchingMenu false, which calls loadMenuFromIntent.
            if (menuData == null || menuData.getMenuList().isEmpty()) {
                dataKeeper.setCallback(this);
                dataKeeper.requestMenu();
            }else {
                loadMenuFromIntent();
            }
        }
    }

    private void loadMenuFromIntent() {
        // A recommendation launch gives only a menu id; the parent is looked up in the cached
        // tree, and if the id is not found parentId keeps its earlier value.
        if (getIntent().getBooleanExtra("startByRecommend", false)){
            String menuId = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
            if (menuData != null) {
                GetMenuData.Menu menu = menuData.getMenuById(menuId);
                if (menu != null) {
                    parentId = menu.getParentMenuId();
                    currentMenu.setMenuId(menuId);
                    currentMenu.setParentMenuId(parentId);
                    currentMenu.setMenuTitle(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.TITLE"));
                }
            }
        }else {
            // A normal launch takes parent id, id and title straight from the extras.
            parentId = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID");
            currentMenu.setMenuId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID"));
            currentMenu.setParentMenuId(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
            currentMenu.setMenuTitle(getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.TITLE"));
        }

        // Without a parent no sibling list can be built, so the user sees an error toast and the
        // screen closes.
        if (TextUtils.isEmpty(parentId)) {
            Toast.makeText(this, R.string.normal_data_error_tips,
                    Toast.LENGTH_SHORT).show();
            finish();
        }else {
            if (menuData != null){
                menus = menuData.getChildMenus(parentId);
            }
            // No cached children for this parent, so they are fetched from the server; the reply
            // goes through onProtocolSucceed into bindMenus.
            if (menus.isEmpty()){
                requestMenu(parentId);
            }else {
                bindMenus();
            }
        }
    }

    /**
     * Exactly one pane lets its children take focus: true blocks pager children and opens the
     * nav's, false does the reverse.
     */
    private void setFocusOnPager(boolean onPager){
        if (onPager){
            pager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            leftNav.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }else {
            pager.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            leftNav.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    private void bindMenus() {
        // An empty list leaves both panes as they were.
        if (menus.isEmpty()){
            return;
        }
        leftNavAdapter.setItems(menus);
        leftNavAdapter.notifyDataSetChanged();
        int size = menus.size();
        for (int i = 0; i < size; i++) {
            GetMenuData.Menu newMenu = menus.get(i);
            // Every menu is tagged CATEGORY before the pager adapter receives the list.
            newMenu.setActType(GetMenuData.Menu.ActType.CATEGORY);
        }
        pagerAdapter.setOnPageChangeListener(new UiPagerAdapter.OnPageChangeListener() {
            @Override
            public void onPageDestroyed(IPage page) {
            }

            @Override
            public void onPageCreated(IPage page) {
                // Each created CategoryPage reports its item position and count to onInfoChanged.
                if (page instanceof CategoryPage){
                    ((CategoryPage)page).setOnChangeInfoListener(CategoryActivityV2.this);
                }
            }
        });
        pagerAdapter.setMenus(menus);
        scheduleSelectCurrent();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The nav follows the pager; the second argument is true only when the pager does not hold
        // focus. The new page is then asked to re-report its counts so the counter shows its
        // values.
        leftNav.setSelectPosition(position, !pager.hasFocus());
        ((CategoryPage)pagerAdapter.getCurrentPage()).notifyInfoChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onInfoChanged(CategoryPage manager, int index, int total) {
        // Only the current page's report updates the counter; index 3 with total 20 shows "3/20".
        if (manager.equals(pagerAdapter.getCurrentPage())){
            productCountView.setText(index + "/" + total);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_v2);
        // handler and dataKeeper are set before initMenu, which may start requests through them.
        handler = new AppBaseHandler(this);
        dataKeeper = HomeDataKeeper.getInstance(getApplicationContext());
        initViews();
        initMenu(savedInstanceState);
        TongJi.onEvent(this, "openCatalog");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Left from the pager returns focus to the nav; when the nav already has focus the key
        // gets default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            if (!leftNav.hasFocus()){
                setFocusOnPager(true);
                leftNav.requestFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The new intent must be stored first, because loadMenuFromIntent reads its extras through
        // getIntent.
        setIntent(intent);
        initMenu(null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        initMenu(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The same keys initMenu reads back from the restored bundle.
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", currentMenu.getMenuId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.PARENTID", currentMenu.getParentMenuId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.TITLE", currentMenu.getMenuTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState){
        super.onSaveInstanceState(outState, outPersistentState);
        // The persistable variant writes the same three values into outState only.
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", currentMenu.getMenuId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.PARENTID", currentMenu.getParentMenuId());
        outState.putString("com.zalveno.qdguanghan.activity.MENU.TITLE", currentMenu.getMenuTitle());
    }

    @Override
    public void onEdgeMove(int direction, int pos) {
        // A page reports focus leaving its top or bottom edge at inner position pos, and the pager
        // steps one page that way. Example: with 3 pages on page 2, FOCUS_DOWN gives 3, which is
        // not below 3, so nothing moves.
        int currentItem = pager.getCurrentItem();
        if (direction == View.FOCUS_DOWN){
            currentItem++;
            if (currentItem >= pagerAdapter.getCount()) {
                return;
            }
            pager.setCurrentItem(currentItem);
            int next = currentItem;
            // Focus is placed 200 ms after the page change; next copies currentItem because the
            // lambda needs an effectively final value.
            pager.postDelayed(()->{
                goToNextPage(next, pos);
            }, 200);
        } else if (direction == View.FOCUS_UP){
            currentItem--;
            if (currentItem < 0) {
                return;
            }
            pager.setCurrentItem(currentItem);
            int next = currentItem;
            pager.postDelayed(()->{
                goToPreviousPage(next, pos);
            }, 200);
        }
    }

}
