/*
 * Adds nothing to AppTab: the installed-apps list with its adapter, shown and hidden as a whole.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;

/**
 * The tab of installed apps, each with its uninstall button.
 */
class AppListTab extends AppTab {
    AppListTab(Context context, AppManagerActivity activity, AppListAdapter adapter) {
        super(context, adapter);
    }
}
