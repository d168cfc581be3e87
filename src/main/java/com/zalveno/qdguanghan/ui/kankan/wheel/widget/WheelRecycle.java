package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 * 
 */
public class WheelRecycle {
    // Cached items
    private List<View> recycledItems;

    // Cached items whose index was outside the adapter's range
    private List<View> outOfRangeItems;

    // Wheel
    private WheelView wheel;

    /**
     * Constructor
     *
     * @param wheel the wheel instance
     */
    public WheelRecycle(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     *
     * @param view  the view to add
     * @param cache the cache list
     * @return the cache list
     */
    private List<View> addToList(View view, List<View> cache) {
        // The list is created lazily, so callers must keep the returned list.
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(view);
        return cache;
    }

    /**
     * Removes and returns the first view of the cache
     *
     * @param cache the cache list
     * @return the first view in cache
     */
    private View takeFirst(List<View> cache) {
        // Null or empty cache gives null; otherwise views come out first-in first-out.
        if (cache != null && cache.size() > 0) {
            View firstView = cache.get(0);
            cache.remove(0);
            return firstView;
        }

        return null;
    }

    /**
     * Recycles a specified view. The view is added to recycled views list if it's index is
     * in wheel items range or the wheel is cyclic, otherwise the view is added to the list
     * of out of range items.
     *
     * @param view  the view to be recycled
     * @param index the index of view in wheel
     */
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        // Outside 0..count-1 on a non-cyclic wheel goes to the out-of-range cache. In-range
        // indices, and all indices on a cyclic wheel, go to the shared recycled cache.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            // put to the list of out of range items
            outOfRangeItems = addToList(view, outOfRangeItems);
        } else {
            // put to the list of recycled items
            while (index < 0) {
                index += count;
            }

            index %= count;

            recycledItems = addToList(view, recycledItems);
        }
    }

    /**
     * Clears all views from the recycle
     */
    public void clearAll() {
        // Lists are emptied but kept, so later adds reuse them.
        if (recycledItems != null) {
            recycledItems.clear();
        }
        if (outOfRangeItems != null) {
            outOfRangeItems.clear();
        }
    }

    /**
     * Gets out of range for current view
     * @return the out of range view
     */
    public View getOutOfRangeItem() {
        return takeFirst(outOfRangeItems);
    }

    /**
     * Gets cached view for the wheel
     * @return the first view in the cache
     */
    public View getRecycledItem() {
        return takeFirst(recycledItems);
    }

    /**
     * Recycles items from specified layout.
     * There are saved only items not included to specified range.
     * All the cached items are removed from original layout.
     *
     * @param layout      the layout containing items to be cached
     * @param firstItem   the number of first item in layout
     * @param range       the range of current wheel items
     * @return the new value of first item number
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;
        // i advances only when a child is kept, because removeViewAt shifts the next child into
        // slot i. index advances every pass.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals at the front move firstItem. For example, with items 3..7 and
                // range 5..6, items 3 and 4 raise it to 5, and removing 7 leaves it at 5.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }
}
