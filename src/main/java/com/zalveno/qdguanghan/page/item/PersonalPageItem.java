/*
 * Shows one personal-area tile (login or logout, favorites, history, about, address, feedback) and
 * acts on clicks according to the content's type. getView reuses or creates a single
 * PersonalContentPosterView, fills it through refreshPoster, and attaches a listener that calls
 * play. A LOGIN tile records itself in the static currentInstance. After the logout dialog clears
 * the login info, refreshCurrentInstance redraws that tile in the logged-out state. refreshPoster
 * writes the login state into the PersonalContent first, then copies its name, title and image to
 * the views.
 */
package com.zalveno.qdguanghan.page.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.AboutActivity;
import com.zalveno.qdguanghan.activity.FavoriteActivity;
import com.zalveno.qdguanghan.activity.HistoryActivity;
import com.zalveno.qdguanghan.activity.PersonalActivity;
import com.zalveno.qdguanghan.ui.PersonalContentPosterView;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.utils.EventEnum;
import com.zalveno.utils.LoginInfoUtil;

import org.greenrobot.eventbus.EventBus;

public class PersonalPageItem extends ContentPageItem {
    /**
     * The single view this item draws into; getView sets it, and refreshPoster does nothing while
     * it is null.
     */
    private PersonalContentPosterView personalPosterView = null;

    public PersonalPageItem(Context context) {
        super(context);
    }

    // Item showing the login entry, refreshed after a logout
    private static PersonalPageItem currentInstance = null;

    private void onPosterClick3(View v) {
        // Any exception from play, such as a ClassCastException when context is not an Activity in
        // the "more" cases, becomes a short toast here instead of escaping the click handler.
        try {
            play();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.record_data_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bound to the dialog's positive button, which is labelled cancel, so it only closes the
     * dialog.
     */
    private static void onLogoutCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Bound to the negative button, labelled ok: it clears the stored login, sets the extra logout
     * flag on the BFGW channel, then redraws the recorded LOGIN tile.
     */
    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginInfoUtil.clearLoginInfo(context);

        // Only CHANNEL_BFGW needs extra handling; every other channel leaves the switch untouched.
        switch (Config.getInstance().getChannel()) {
            case CHANNEL_BFGW:
                LoginInfoUtil.setBfgwLogout(context, true);
                break;
        }

        refreshCurrentInstance();
    }

    private void showLogoutDialog() {
        PersonalPageItem item = this;
        // The labels are crossed over against the button roles: positive shows cancel, and
        // negative shows ok and performs the logout.
        new CustomDialog.Builder(context)
                .setLayoutResId(R.layout.normal_view_dialog)
                .setFocusDrawableResId(0)
                .setCustomView(View.inflate(context, R.layout.view_dialog, null))
                .setMessage(context.getResources().getString(R.string.logout_tips))
                .setPositiveButton(R.string.cancel, (dialog, which) -> onLogoutCancel(dialog, which))
                .setNegativeButton(R.string.ok, (dialog, which) ->
                    item.onLogoutConfirm(dialog, which)
                )
                .create().show();
    }

    /**
     * Lets code without a reference to the item redraw the LOGIN tile; it does nothing until some
     * LOGIN item has run refreshPoster with a view attached.
     */
    public static void refreshCurrentInstance() {
        if (currentInstance != null) {
            currentInstance.refreshPoster();
        }
    }

    @Override
    protected void refreshPoster() {
        // Before getView has supplied a view, or while content is unset, this is a no-op.
        if (content == null || personalPosterView == null) {
            return;
        }
        // Assumes the item's content is a PersonalContent; any other Content subclass would throw
        // here.
        PersonalContent content = (PersonalContent) this.content;
        // Only LOGIN content is rewritten from the login state: needing login gives the login
        // label, an empty title and the login image; otherwise it gives the exit label, the stored
        // phone number as title and the logged-in image.
        if (content.getContentType() == ContentBase.ContentType.LOGIN) {
            currentInstance = this;
            if (LoginInfoUtil.shouldLogin(context)) {
                content.setContentName(context.getString(R.string.login));
                content.setTitle("");
                content.setForegroundResId(R.drawable.personal_login);
            } else {
                content.setContentName(context.getString(R.string.exit));
                content.setTitle(LoginInfoUtil.getLoginPhoneNumber(context));
                content.setForegroundResId(R.drawable.personal_logined);
            }
        }
        String title1 = content.getTitle();

        TextView tvTitle = personalPosterView.getTitleView();
        TextView tvSubTitle = personalPosterView.getSubTitleView();
        // The title goes to the title view and the content name to the subtitle view. A logged-in
        // tile therefore shows the phone number above "exit".
        tvTitle.setText(title1);
        tvSubTitle.setText(content.getContentName());
        personalPosterView.getForegroundView().setImageResource(content.getForegroundResId());
        content.getBackgroundResId();
        // Action tiles (LOGIN and the two empty cases) get a button selector behind the subtitle;
        // other types keep the subtitle background they already have.
        switch (content.getContentType()) {
            case LOGIN:
            case FAV_EMPTY:
            case HISTORY_EMPTY:
                tvSubTitle.setBackgroundResource(R.drawable.main_btn_selector);
                break;
        }
    }

    @Override
    public boolean play() {
        // Returns false only when there is no content; every handled or delegated type returns
        // true.
        if (content == null) {
            return false;
        }
        ContentBase.ContentType type = content.getContentType();
        switch (type) {
            case LOGIN:
                // Logged out opens the login screen; logged in asks to confirm logout.
                if (LoginInfoUtil.shouldLogin(context)) {
                    LoginInfoUtil.startLoginActivity(context);
                    return true;
                } else {
                    showLogoutDialog();
                }
                return true;
            case FAV_EMPTY:
            case HISTORY_EMPTY:
                // Posts EVENT_SELECT_TAB on the default EventBus; subscribers decide which tab is
                // selected.
                EventBus.getDefault().post(EventEnum.EVENT_SELECT_TAB);
                return true;
            case ABOUT: {
                Intent intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
            }
            return true;
            case ADDRESS: {
                // The address page requires login and receives the logged-in phone number under
                // the "phoneNumber" extra.
                if (LoginInfoUtil.shouldLogin(context)) {
                    LoginInfoUtil.startLoginActivity(context);
                    return true;
                }
                Intent intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("phoneNumber", LoginInfoUtil.getLoginPhoneNumber(context));
                context.startActivity(intent);
            }
            return true;
            case FAV_MORE: {
                // Started for result with request code 100 and "from_main" set, so the hosting
                // activity gets the result back.
                Intent intent = new Intent(context, FavoriteActivity.class);
                intent.putExtra("from_main", true);
                ((Activity) context).startActivityForResult(intent, 100);
            }
            return true;
            case HISTORY_MORE: {
                Intent intent = new Intent(context, HistoryActivity.class);
                intent.putExtra("from_main", true);
                ((Activity) context).startActivityForResult(intent, 100);
            }
            return true;
            // Feedback is consumed with no action.
            case FEED_BACK: {
                return true;
            }
        }
        // Unhandled types fall back to ContentPageItem.play; its result is ignored and true is
        // returned.
        super.play();

        return true;
    }

    @Override
    public View getView(int row, View view) {
        PersonalContentPosterView posterView;
        // A recycled PersonalContentPosterView is adopted as this item's view. Otherwise the
        // existing view is returned as is, and a new one is created only on the first call.
        if (view instanceof PersonalContentPosterView) {
            posterView = (PersonalContentPosterView) view;
            personalPosterView = posterView;
        } else {
            if (personalPosterView != null) {
                return personalPosterView;
            }
            posterView = new PersonalContentPosterView(context);
            personalPosterView = posterView;
        }

        // Refresh runs before the listener is attached and updates personalPosterView, the view being
        // returned.
        refreshPoster();
        PersonalPageItem item = this;
        // The click path is onPosterClick3, which calls play inside a try/catch.
        posterView.setOnClickListener(v -> item.onPosterClick3(v));
        return posterView;
    }

    /**
     * Content model for the personal tiles. It adds a title (default empty) and foreground and
     * background drawable ids (default 0) to the base content fields.
     */
    public static class PersonalContent extends GetContentListData.Content {
        private int backgroundResId = 0;
        private int foregroundResId = 0;
        private String title = "";

        public String getTitle() {
            return title;
        }
        public int getForegroundResId() {
            return foregroundResId;
        }
        public int getBackgroundResId() {
            return backgroundResId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setForegroundResId(int foregroundResId) {
            this.foregroundResId = foregroundResId;
        }

        public void setBackgroundResId(int backgroundResId) {
            this.backgroundResId = backgroundResId;
        }
    }
}
