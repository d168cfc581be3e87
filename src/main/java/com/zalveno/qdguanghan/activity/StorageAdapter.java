/*
 * Binds each storage path to a row and reads that path's space from the file system every time the
 * row is drawn, so a redraw, such as the one after setData, shows current figures.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveno.bylshop.R;

import java.util.List;

/**
 * Rows of storage paths, each with its available and total space.
 */
class StorageAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list of path strings: getItem casts each element to String.
     */
    private List data;

    StorageAdapter(Context context, AppManagerActivity activity, List data) {
        this.context = context;
        this.data = data;
    }

    void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return (String) data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app_manager_storage, parent, false);
        }
        String path = getItem(position);
        // StatFs reads the file system at bind time and throws IllegalArgumentException for a path
        // it can't stat; getAvailableBytes and getTotalBytes fill the string's two placeholders,
        // available first, then total.
        StatFs stat = new StatFs(path);
        ((TextView) convertView.findViewById(R.id.storage_path)).setText(path);
        ((TextView) convertView.findViewById(R.id.storage_size)).setText(context.getString(R.string.app_manager_storage_size,
                Formatter.formatFileSize(context, stat.getAvailableBytes()), Formatter.formatFileSize(context, stat.getTotalBytes())));
        return convertView;
    }
}
