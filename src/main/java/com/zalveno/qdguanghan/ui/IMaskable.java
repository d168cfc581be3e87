/*
 * Implemented by list items; the list, not the item, decides when each call comes.
 */
package com.zalveno.qdguanghan.ui;

/**
 * A list item that fills in its image only while it is shown unmasked: a scrolling list masks its
 * items (hideMask shows the text alone) and unmasks them once it is idle (showMask loads the image);
 * clear empties a recycled item.
 */
public interface IMaskable {
    void showMask();

    void hideMask();

    void clear();
}
