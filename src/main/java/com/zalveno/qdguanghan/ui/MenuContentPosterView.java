package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.page.MainPage;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.DynamicWin8View;

import java.util.List;

/**
 * Poster for a menu content item; it shows an update tag when the server's menu version is newer
 * than the copy stored in the local "Menu" table.
 */
public class MenuContentPosterView extends BasePosterView implements
        OnChildViewSelectedListener, DynamicWin8View.IMirrorSourceView, MainPage.INewNotification {
    private ImageView newTagView;
    private ImageView updateTagView;

    public MenuContentPosterView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Runs only while the update tag is visible: it stores the current menu so the tag will not
     * show again for this version, then hides the tag after 5000 ms.
     */
    private void saveMenuAndScheduleHide(GetMenuData.Menu menu) {
        if (updateTagView.getVisibility() == View.VISIBLE) {
            if (menu != null) {
                Table dbTable = Wellenia.getInstance().getDatabase().getTable("Menu");
                dbTable.upsert(menu, "menuid=?",
                        new String[] { String.valueOf(menu.getMenuId()) });
            }
            // The delay is posted on this view, so the tag stays visible for five seconds after
            // selection before it is hidden.
            postDelayed(() -> clearUpdateTag(), 5000);
        }
    }

    /**
     * Both tags start hidden; the title stays INVISIBLE rather than GONE so it keeps its height
     * for the slide-in animation on selection.
     */
    private void initViews() {
        newTagView = findViewById(R.id.new_tag);
        newTagView.setVisibility(View.GONE);
        updateTagView = findViewById(R.id.update_tag);
        updateTagView.setVisibility(View.GONE);

        getTitleView().setBackgroundResource(R.color.content_post_item_bg);
        getTitleView().setVisibility(View.INVISIBLE);
    }

    private void clearUpdateTag() {
        updateTagView.setVisibility(GONE);
    }

    // Shows the update tag when the stored menu is older; stores menus not seen before.
    private void checkUpdateTag(GetMenuData.Menu menu) {
        if (menu != null) {
            Table dbTable = Wellenia.getInstance().getDatabase().getTable("Menu");
            List<? extends IRecord> savedMenus = dbTable.select("menuid=?",
                    new String[] { String.valueOf(menu.getMenuId()) });
            if (!savedMenus.isEmpty()) {
                // Only the first stored row is compared when several share the same menu id.
                GetMenuData.Menu savedMenu = (GetMenuData.Menu) savedMenus.get(0);
                if (savedMenu.getVersion() < menu.getVersion()) {
                    updateTagView.setVisibility(View.VISIBLE);
                }
            } else {
                dbTable.upsert(menu, "menuid=?",
                        new String[] { String.valueOf(menu.getMenuId()) });
            }
        }
    }

    private void bindTitle() {
        if (content != null) {
            getTitleView().setText(content.getContentName());
            // The update check runs on every setContent call, so rebinding can show the tag again
            // until selection stores the newer menu.
            checkUpdateTag(content.getMenu());
        }
    }

    @Override
    public void onChildViewSelected(View child, boolean selected) {
        if (selected) {
            getTitleView().setVisibility(View.VISIBLE);
            // Starting one title height below its resting place makes the title slide up into view
            // over 100 ms.
            getTitleView().setTranslationY(getTitleView().getHeight());
            getTitleView().animate().setDuration(100).translationY(0).start();
            setBackgroundColor(getResources().getColor(R.color.item_default_bg));
            // Selection is what marks the menu as seen; this assumes content was set before the
            // view can be selected.
            saveMenuAndScheduleHide(content.getMenu());
        } else {
            getTitleView().setTranslationY(0);
            getTitleView().animate().setDuration(100)
                    .translationY(getTitleView().getHeight()).start();
            getForegroundView().setImageResource(R.drawable.item_default_pic);
        }
    }

    @Override
    public boolean isMirrorSourceReady() {
        // The mirror can only be drawn once the view has been laid out and the foreground has an
        // image.
        return getWidth() > 0 && getHeight() > 0
                && getForegroundView().getDrawable() != null;
    }

    @Override
    public View getMirrorSourceView() {
        return getForegroundView();
    }

    public void hideUpdateTag() {
        updateTagView.setVisibility(View.GONE);
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        super.setContent(content);
        bindTitle();
    }
}
