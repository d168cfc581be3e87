/*
 * Shows one subject page, a content list for a menu id, with an optional background image.
 * initView takes the menu id and background URL from saved state or from the intent. It then fills
 * the SubjectLayout from the menu cached in HomeDataKeeper, or, when that cache lacks content,
 * requests the list and fills the layout in onProtocolSucceed. Both saved-state overrides write
 * the same two keys that initView reads back.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.SubjectLayout;

public class SubjectActivity extends ActivityBase implements IAppBaseCallback {

    private AppBaseHandler handler;
    private SubjectLayout layout;
    private String menuId;
    private String background;

    /**
     * Fetches in subject mode, up to 100 items in one page. The result arrives on handler, which
     * initView creates just before calling this method.
     */
    private void loadSubject(String menuId) {
        GetContentList getContentList = new GetContentList(this, Config.getInstance())
                .setMenuId(menuId)
                .setSubjectMode(true)
                .setPageSize(100);
        getContentList.refresh(handler);
    }

    @Override
    protected String getPageName2() {
        return "SubjectActivity";
    }

    /**
     * Neither failure callback does anything, so the page stays as it is and shows no message.
     */
    @Override
    public void onHttpFailed(IProtocol iProtocol) {

    }

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {

    }

    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        if (iProtocol instanceof GetContentList) {
            GetContentListData listData = (GetContentListData) iProtocol.getModel();
            // A null model or an empty list leaves the layout untouched. Fetched data carries only
            // a menu id, without the title and view type that the cached path sets.
            if (listData != null && !listData.getContentList().isEmpty()) {
                MetroListData data = new MetroListData(listData);
                GetMenuData.Menu menu = new GetMenuData.Menu();
                menu.setMenuId(this.menuId);
                data.setMenu(menu);
                layout.loadData(data);
                layout.postDelayed(this::focusLayout, 200);
            }
        }
    }

    private void focusLayout() {
        layout.requestFocus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subject);
        initView(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // initView runs again with the restored state and overwrites the values that onCreate
        // read.
        initView(savedInstanceState);
    }

    private void initView(Bundle state) {
        layout = findViewById(R.id.subject_layout);
        ImageView bgView = findViewById(R.id.bg_view);

        // Saved state wins over the intent; onNewIntent passes null so that the new intent is
        // read.
        if (state != null) {
            menuId = state.getString("com.zalveno.qdguanghan.activity.MENU.ID");
            background = state.getString("com.zalveno.qdguanghan.activity.MENU.BACKGROUND");
        } else {
            menuId = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID");
            background = getIntent().getStringExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND");
        }

        // Errors thrown by the Glide call are only printed, and bgView is left as it was.
        if (!TextUtils.isEmpty(background)) {
            try {
                Glide.with(this)
                        .load(background)
                        .into(bgView);
            } catch (Exception e) {e.printStackTrace();}
        }


        HomeDataKeeper keeper = HomeDataKeeper.getInstance(this);
        GetMenuData.Menu menu = keeper.findMenu(menuId);

        // Use the cached menu content when available, otherwise request it
        if (menu == null || menu.getContentListData().getExtraJson() == null || menu.getContentListData().getContentList().isEmpty()) {
            // The cache is used only when the menu exists and its content has extra JSON and a
            // non-empty list. The handler is created only on this request path.
            handler = new AppBaseHandler(this);
            loadSubject(menuId);
        } else {
            MetroListData data = new MetroListData(menu.getContentListData());
            data.setTitle(menu.getMenuTitle());
            // Example: an extra JSON type of "rolling" gives view type 1000. Any other type, or
            // none at all (optString then returns an empty string), gives 1002.
            data.setViewType("rolling".equals(menu.getContentListData().getExtraJson().optString("type"))? 1000: 1002);
            data.setMenu(menu);
            layout.loadData(data);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so the getIntent calls in initView read the new menu id and
        // background.
        setIntent(intent);
        initView(null);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Writes the two keys that initView reads back on restore.
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", menuId);
        outState.putString("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", background);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.zalveno.qdguanghan.activity.MENU.ID", menuId);
        outState.putString("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", background);
    }
}
