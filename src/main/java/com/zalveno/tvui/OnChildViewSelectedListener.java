/*
 * Callback that focus layouts hand to their LayoutFocusHelper to hear of each newly selected
 * child.
 */
package com.zalveno.tvui;

import android.view.View;

/**
 * Told when a focus layout selects a child; hasFocus is whether the layout has focus then.
 */
public interface OnChildViewSelectedListener {
    void onChildViewSelected(View child, boolean hasFocus);
}
