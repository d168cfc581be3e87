package com.zalveno.tvui;

import android.view.View;

/**
 * Told when a child of a container gains or loses focus.
 */
public interface ChildFocusListener {
    void onChildFocusChanged(View view, boolean hasFocus);
}
