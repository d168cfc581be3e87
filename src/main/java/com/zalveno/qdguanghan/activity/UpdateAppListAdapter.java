/*
 * Reuses AppListAdapter's rows and changes only its two hooks: the button reads as update, and a
 * click hands that package to AppManager.installUpdate.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zalveno.appbase.app.AppManager;
import com.zalveno.bylshop.R;

import java.util.List;

/**
 * Rows of apps with an update, whose button hands the update's download to the download service.
 */
class UpdateAppListAdapter extends AppListAdapter {
    UpdateAppListAdapter(Context context, AppManagerActivity activity, List data) {
        super(context, activity, data);
    }

    @Override
    protected int getActionText() {
        return R.string.app_manager_update;
    }

    @Override
    protected void onAction(ApplicationInfo app) {
        AppManager.installUpdate(activity, app.packageName);
    }
}
