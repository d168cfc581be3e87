/*
 * Drives a focus grid of series cells that need no data list: the caller sets a count, and a
 * caller-supplied factory builds each cell from its position alone.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.widget.FocusGridView;

public class SeriesAdapter extends FocusGridView.FocusGridViewAdapter {

    private int count;

    private ViewInterface viewFactory =null;

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // The view factory must be set before the grid asks for views.
        return viewFactory.getView(position, convertView, parent);
    }

    /**
     * The count alone decides how many cells the grid shows.
     */
    public void setCount(int itemCount) {
        count = itemCount;
    }
    public void setViewFactory(ViewInterface f) {
        viewFactory = f;
    }
    @Override
    public int getCount() {
        return count;
    }
    @Override
    public Object getItem(int index) {

        // No item object backs a cell; the position is all a caller gets.
        return null;
    }
    @Override
    public long getItemId(int index) {
        return index;
    }

    public interface ViewInterface {
        View getView(int position, View convertView, ViewGroup parent);
    }
}
