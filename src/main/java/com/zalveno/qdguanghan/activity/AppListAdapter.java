/*
 * Binds a list of installed apps to rows whose button runs onAction for that row's app. The button
 * text and the action are protected hooks, so a subclass can give the same rows another button.
 * The list is replaced as a whole through setData.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;

import java.util.List;

/**
 * Rows of installed apps (ApplicationInfo): icon, label and a button that asks Android to
 * uninstall the app.
 */
class AppListAdapter extends BaseAdapter {
    protected final Context context;
    protected final AppManagerActivity activity;
    /**
     * Raw list: getItem casts each element to ApplicationInfo, so an element of any other type
     * fails when its row is drawn.
     */
    private List data;

    AppListAdapter(Context context, AppManagerActivity activity, List data) {
        this.context = context;
        this.activity = activity;
        this.data = data;
    }

    List getData() {
        return data;
    }

    void setData(List data) {
        this.data = data;
        // The caller's list is kept as it is, and the notify makes the list view redraw at the new
        // size.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return (ApplicationInfo) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled: a reused view keeps its old icon, label and listener until they
            // are overwritten below, so every one is set on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_manager_app, parent, false);
        }
        final ApplicationInfo app = getItem(position);
        PackageManager pm = context.getPackageManager();
        ((ImageView) convertView.findViewById(R.id.app_manager_icon)).setImageDrawable(app.loadIcon(pm));
        ((TextView) convertView.findViewById(R.id.app_manager_name)).setText(app.loadLabel(pm));
        Button action = (Button) convertView.findViewById(R.id.app_manager_action);
        action.setText(getActionText());
        // A fresh listener captures this row's app; keeping the old one would act on whatever app
        // the recycled view showed before.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(app);
            }
        });
        return convertView;
    }

    protected int getActionText() {
        return R.string.app_manager_uninstall;
    }

    protected void onAction(ApplicationInfo app) {
        // Asks the system to uninstall through ACTION_DELETE with a package: URI; the user
        // confirms in the system's dialog, and the list is not changed here.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
    }
}
