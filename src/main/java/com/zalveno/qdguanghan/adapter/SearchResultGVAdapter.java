/*
 * Adapts a typed result list to a focus grid by delegating each cell's view to a caller-supplied
 * factory. The adapter holds the list and reports its size, and the factory receives the position,
 * the item, the reusable view and the parent.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.widget.FocusGridView;

import java.util.List;

public class SearchResultGVAdapter<T> extends FocusGridView.FocusGridViewAdapter {
    private List<T> items;

    private ViewInterface<T> viewFactory =null;

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // The view factory must be set before the grid asks for views.
        return viewFactory.createView(position, items.get(position), convertView, parent);
    }

    public void setItems(List<T> dataset) {
        // Keeps the caller's list itself; later changes to it are seen directly.
        items = dataset;
    }
    public void setViewFactory(ViewInterface<T> f) {
        viewFactory = f;
    }
    @Override
    public int getCount() {
        // A list that was never set counts as empty.
        return items == null ? 0 : items.size();
    }
    @Override
    public T getItem(int index) {
        return items.get(index);
    }
    @Override
    public long getItemId(int index) {
        return index;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public interface ViewInterface<T> {
        View createView(int position, T content, View convertView, ViewGroup parent);
    }
}
