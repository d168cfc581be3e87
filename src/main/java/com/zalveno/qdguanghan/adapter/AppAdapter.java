/*
 * Feeds a focus grid with app entries, binding each cell's icon, title and new-marker and
 * launching the entry's intent when the cell is clicked. The list is the caller's own, and setApps
 * does not notify the grid.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.FocusGridView;

import net.wellenia.ui.app.AppItem;

import java.util.ArrayList;

/**
 * The grid of installed apps: each cell shows an app's icon and label, marked when highlighted;
 * choosing a cell starts the app.
 */
public class AppAdapter extends FocusGridView.FocusGridViewAdapter {
    private final Context context;
    /**
     * Null until setApps is called; getCount treats null as empty, so the grid asks for no items
     * before then.
     */
    private ArrayList apps;

    public AppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list; a null list gives a count of 0.
     */
    public void setApps(ArrayList apps) {
        // Nothing is notified here, so the caller must call notifyDataSetChanged before the grid
        // shows the new list.
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppItem getItem(int position) {
        return (AppItem) apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells keep their old icon, title, marker and listener until each one is
            // overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_app, parent, false);
        }
        final AppItem app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.all_app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.all_app_title)).setText(app.title);
        // GONE rather than INVISIBLE, so the marker of a cell that isn't highlighted takes no
        // space in the layout.
        convertView.findViewById(R.id.all_app_new).setVisibility(app.isHighlighted() ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts whatever intent the entry carries, from the adapter's context.
                context.startActivity(app.intent);
            }
        });
        return convertView;
    }
}
