/*
 * A vertical RecyclerView of LeftNavItem rows that keeps one selected position in step with focus.
 * setAdapter takes a LeftNavAdapter and makes this view the focus listener of its items. When an
 * item at a new position gains focus, it becomes selected and is reported. Focus entering the list
 * is steered to the selected item. Key handling sends RIGHT, and UP while the first item is
 * selected, to the nav listener instead of moving focus.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.qdguanghan.adapter.LeftNavAdapter;

/**
 * Vertical list of menu titles beside a category pager. The focused title becomes the selected one
 * and is reported to the item select listener; RIGHT leaves the list and UP on the first title is
 * reported to the nav listener.
 */
public class LeftNavView extends RecyclerView implements LeftNavItem.OnItemFocusListener {
    public interface LeftNavListener {
        void onFocusRight();

        void onFocusUp(int position);
    }

    public interface OnNavItemSelectListener {
        void onNavItemSelect(int position);
    }

    private LeftNavAdapter adapter;
    private LeftNavListener leftNavListener;
    private OnNavItemSelectListener itemSelectListener;
    /**
     * Starts at 0, so until something else is chosen the first title is where returning focus
     * lands and where UP leaves the list.
     */
    private int selectedPosition = 0;

    public LeftNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(LeftNavAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnItemFocusListener(this);
        super.setAdapter(adapter);
    }

    public void setLeftNavListener(LeftNavListener listener) {
        this.leftNavListener = listener;
    }

    public void setOnNavItemSelectListener(OnNavItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Marks the title at position as selected; with requestFocus it also takes focus, at once when
     * its row is on screen, else when the row attaches.
     */
    public void setSelectPosition(int position, boolean requestFocus) {
        selectedPosition = position;
        // Each holder the adapter keeps is compared by the position it was last bound at, so only
        // the row showing that position is marked.
        for (LeftNavAdapter.ViewHolder holder : adapter.getHolders()) {
            holder.item.setSelected(holder.item.getPosition() == position);
        }
        if (requestFocus) {
            scrollToPosition(position);
            // scrollToPosition only asks for a layout, so the row may not be attached yet;
            // findItem then returns null and focusing is left to the adapter.
            adapter.requestFocusAt(position);
            LeftNavItem item = findItem(position);
            if (item != null) {
                item.requestFocus();
            }
        }
    }

    private LeftNavItem findItem(int position) {
        for (LeftNavAdapter.ViewHolder holder : adapter.getHolders()) {
            // A holder whose view is not a child of this list may still report a position from an
            // old bind, so the parent check keeps such views from being focused.
            if (holder.item.getPosition() == position && holder.item.getParent() == this) {
                return holder.item;
            }
        }
        return null;
    }

    @Override
    public void onItemFocus(LeftNavItem item, boolean hasFocus) {
        // Focus landing on the title that is already selected, as when focus comes back to the
        // list, is not reported again. setSelectPosition is called without focus because the item
        // already has it.
        if (hasFocus && item.getPosition() != selectedPosition) {
            setSelectPosition(item.getPosition(), false);
            if (itemSelectListener != null) {
                itemSelectListener.onNavItemSelect(item.getPosition());
            }
        }
    }

    /**
     * Focus coming back to the list goes to the selected title, not to the first one.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        LeftNavItem item = adapter == null ? null : findItem(selectedPosition);
        if (item != null) {
            return item.requestFocus();
        }
        // With no adapter, or no attached row at the selected position, the RecyclerView's own
        // focus search decides.
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key presses are taken; key releases pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && leftNavListener != null) {
            // RIGHT is always consumed while a nav listener is set, so the default focus search
            // never moves focus out to the right.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                leftNavListener.onFocusRight();
                return true;
            }
            // The check uses the selected position, which follows focus, so UP on the first title
            // is consumed here while UP on any other title moves focus as usual.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && selectedPosition == 0) {
                leftNavListener.onFocusUp(selectedPosition);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
