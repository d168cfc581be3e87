/*
 * Wraps an adapter in a list view and shows or hides the tab's view as the tab is chosen.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A tab of AppManagerActivity: a list shown while the tab is active. The rows' buttons take the
 * focus.
 */
class AppTab {
    protected final ListView listView;
    protected View view;

    AppTab(Context context, ListAdapter adapter) {
        listView = new ListView(context);
        // Lets the focus move into the rows to reach their buttons instead of stopping at the rows
        // themselves.
        listView.setItemsCanFocus(true);
        listView.setAdapter(adapter);
        // view starts as the list, but a subclass may replace it with a wrapper; setActive hides
        // whatever view holds, so the wrapper goes with the list.
        view = listView;
    }

    View getView() {
        return view;
    }

    void setActive(boolean active) {
        view.setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
