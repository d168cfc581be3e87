/*
 * Callback that FocusLinearLayout hands to its LayoutFocusHelper to hear when the highlight starts
 * moving between children.
 */
package com.zalveno.tvui;

import android.view.View;

/**
 * Told when the focus highlight starts moving from oldFocus to newFocus, the layout's child at
 * position.
 */
public interface OnMovingFocusListener {
    void onMovingFocus(int position, View newFocus, View oldFocus);
}
