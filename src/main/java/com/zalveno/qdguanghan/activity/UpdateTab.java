/*
 * Puts the update-all button above the list view in one vertical layout.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The tab of apps with an update: the button that updates them all above their list.
 */
class UpdateTab extends AppTab {
    UpdateTab(Context context, AppManagerActivity activity, AppListAdapter adapter, Button updateAll) {
        // super must run first, since it creates listView and sets view to it; the layout below
        // then replaces view, so setActive shows or hides the button and the list together.
        super(context, adapter);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Added first, so the button sits above the list, which fills the rest.
        layout.addView(updateAll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view = layout;
    }
}
