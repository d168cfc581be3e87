/*
 * Wraps a menu entry as a page item whose content becomes a child item built by the factory, and
 * serves two views: the inherited poster at index 0 and a single indicator tab for every other
 * index. Playing asks the child first and falls back to opening CategoryActivity with the menu's
 * id and title. The indicator tab compares the version stored in the local "Menu" table with the
 * given menu to show a notify icon. When the tab gains focus it writes the menu back, clears every
 * LocalApp notify flag and hides the icon after five seconds. The fields updateTitleOnFocus and
 * parentFocused are shared between the item and its tab across focus callbacks.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.qdguanghan.db.LocalApp;
import com.zalveno.qdguanghan.ui.ContentPosterView;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.utils.TongJi;

import java.util.List;

/**
 * Page Item of Menu
 *
 */

public class MenuPageItem extends ContentPageItem {

    private GetMenuData.Menu menu;
    private IPageItem childItem = null;

    private View indicatorView = null;
    private boolean updateTitleOnFocus = true;
    private boolean parentFocused = false;

    public MenuPageItem(GetMenuData.Menu menu, Context ctx) {
        // The parent receives no content; when menu is null both menu and childItem stay null.
        super(null, ctx);
        if (menu != null) {
            this.menu = menu;
            this.childItem = PageItemFactory.getInstance().createPageItem(menu.getContent(), ctx);
        }
    }

    private void onClickItem(View v) {
        // Any exception from play, whether from the child item or from starting the activity, is
        // caught, printed and reported with a short toast.
        try {
            play();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean play() {
        // open the category page when there is no child item or it did not handle the play
        boolean childPlayed = childItem != null ? childItem.play() : false;
        // The method returns true in both branches, so callers see every play as handled.
        if (!childPlayed) {
            Intent i = new Intent(context, CategoryActivity.class);
            i.putExtra("startByRecommend", isStartByRecommend());
            i.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getMenuId());
            i.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getMenuId());
            i.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getMenuTitle());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        return true;
    }

    public String getTitle() {
        return menu.getMenuTitle();
    }

    @Override
    public String getContentId() {
        // Concatenation turns the numeric id into the string that MetroPageLayout compares,
        // ignoring case, against cell ids.
        return menu.getMenuId() + "";
    }

    public class IndicatorItemView extends FrameLayout implements
            View.OnClickListener, OnChildViewSelectedListener {

        private TextView titleView;
        private ImageView notifyIcon;
        private TongJi.LongEvent catalogEvent = null;

        public IndicatorItemView(Context ctx) {
            super(ctx);
            initView();
        }

        /**
         * Does nothing unless the notify icon is visible. The upsert stores the incoming menu, so
         * its version is no longer newer than the stored one on the next checkNewMenu.
         */
        private void refreshNotify(GetMenuData.Menu menu) {
            if (notifyIcon.getVisibility() == View.VISIBLE) {
                if (menu != null) {
                    SampleDB db = Wellenia.getInstance().getDlbDb();
                    //update the menu in database
                    Table menuTable = db.getTable("Menu");
                    menuTable.upsert(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});

                    //clear notify flag in localapps
                    Table appsTable = db.getTable("LocalApp");
                    // The raw double cast treats the records as LocalApp. Every app flagged
                    // showNotifyIcon=1 is reset and saved by primary key, not only apps tied to
                    // this menu.
                    List<LocalApp> apps = (List<LocalApp>) (List) appsTable.select("showNotifyIcon=?", new String[]{"1"});
                    for (LocalApp app : apps) {
                        app.setShowNotifyIcon(false);
                        appsTable.updateByPrimaryKey(app);
                    }
                }

                //hide the notify icon
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setNotifyVisible(false);
                    }
                }, 5000);
            }
        }

        private void initView() {
            // Inflating into this FrameLayout must come before the findViewById lookups.
            // checkNewMenu follows them because it uses notifyIcon.
            LayoutInflater.from(getContext()).inflate(R.layout.view_indicator_item, this);
            setClipToPadding(false);
            setFocusable(true);
            // Adds 3dp of vertical padding, and clipToPadding is off so children may draw into it.
            int fp = getResources().getDimensionPixelSize(R.dimen.d_3dp);
            setPadding(0, fp, 0, fp);
            setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.text);
            notifyIcon = (ImageView) findViewById(R.id.notifyIcon);
            titleView.setText(MenuPageItem.this.getTitle());
            checkNewMenu(MenuPageItem.this.menu);

            catalogEvent = new TongJi.LongEvent(getContext(), "viewCatalog");
        }

        private boolean isParentFocused(View view) {
            // True only when the view has a parent and that parent holds focus or contains the
            // focused view.
            return !(view == null || view.getParent() == null) && ((View) view.getParent()).hasFocus();
        }

        /**
         * The first time a menu id is seen it is inserted and no icon is shown. Afterwards the
         * icon appears only when the stored version is lower: stored 3 with incoming 4 shows it,
         * while stored 4 with incoming 4 does not.
         */
        private void checkNewMenu(GetMenuData.Menu menu) {
            if (menu != null) {
                SampleDB db = Wellenia.getInstance().getDlbDb();
                Table menuTable = db.getTable("Menu");
                List<? extends IRecord> rs = menuTable.select("menuid=?", new String[]{String.valueOf(menu.getMenuId())});
                if (rs.isEmpty()) {
                    menuTable.upsert(menu, "menuid=?", new String[]{String.valueOf(menu.getMenuId())});
                } else {
                    // Assumes the first record returned by the "Menu" table is a GetMenuData.Menu.
                    if (((GetMenuData.Menu) rs.get(0)).getVersion() < menu.getVersion()) {
                        notifyIcon.setVisibility(VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onChildViewSelected(View view, boolean focus) {
            int bColor = getResources().getColor(R.color.title_selected);
            int tColor = getResources().getColor(R.color.title_unselected_white);
            if (view != null) {
                View parent = (View) view.getParent();
                // The selected background appears only when this call reports focus and the parent
                // also has focus; otherwise it becomes transparent.
                titleView.setBackgroundResource(focus && parent.hasFocus() ? R.drawable.main_bg_shape_selected
                        : R.drawable.transparent);
            }
            if (!(view == null || view.getParent() == null)) {
                if (((View) view.getParent()).hasFocus()) {
                    bColor = getResources().getColor(R.color.title_selected);
                    tColor = getResources().getColor(R.color.title_unselected_white);
                }
            }
            // Focus starts the catalog timing event, which the unfocus branch ends.
            if (focus) {
                catalogEvent.start();
                titleView.setTextColor(bColor);
                refreshNotify(menu);
                // The title is reset only when the parent has just gained focus; parentFocused
                // still holds the result from the previous call here.
                if (updateTitleOnFocus && !parentFocused && isParentFocused(view)) {
                    titleView.setText(MenuPageItem.this.getTitle());
                }
                // Tags the event with id and title joined by an underscore, so menu 12 titled
                // "News" gives "12_News".
                catalogEvent.addProp("m_id", MenuPageItem.this.menu.getMenuId()+"_"+MenuPageItem.this.menu.getMenuTitle());
            } else {
                titleView.setTextColor(tColor);
                titleView.setText(MenuPageItem.this.getTitle());
                catalogEvent.end();
            }

            // Stored last so the next call can detect a change in parent focus.
            parentFocused = isParentFocused(view);
        }


        public void setNotifyVisible(boolean visible) {
            notifyIcon.setVisibility(visible ? VISIBLE : GONE);
        }

        public TextView getTextView() {
            return titleView;
        }
    }

    @Override
    public View getView(int childIndex, View convertView) {
        // The cast assumes the inherited getView returns a ContentPosterView for index 0. Badges
        // are hidden, the title is replaced, and a click goes through onClickItem.
        if (childIndex == 0) {
        	ContentPosterView posterView = (ContentPosterView) super.getView(childIndex, convertView);
        	posterView.hideBadges();
        	posterView.getTitleView().setText(menu.getMenuTitle());
        	posterView.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View view) {
        			onClickItem(view);
            		
            	}
        	});
        	return posterView;
        }
        // Every other index gets the same IndicatorItemView, created on first use. convertView is
        // ignored.
        if (indicatorView == null) {
            indicatorView = new IndicatorItemView(context);
        }
        return indicatorView;
    }
    

}
