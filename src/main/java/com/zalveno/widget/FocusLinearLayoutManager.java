/*
 * Adds nothing to LinearLayoutManager, so lists are vertical and not reversed, as the one-argument
 * constructor sets.
 */
package com.zalveno.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The linear layout manager of the focus lists (CarouselView, NewFocusListView).
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context) {
        super(context);
    }
}
