/*
 * Answers isAtTop for the page that holds focus, leaving the answer to Win8FocusRecycleView pages.
 */
package com.zalveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the main pages, which tells whether the focused page is scrolled to its top.
 */
public class Win8ViewPager extends ViewPager {

    public Win8ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A focused page that scrolls answers for itself; any other page is always at its top.
     */
    public boolean isAtTop() {
        View page = getFocusedChild();
        // With no focused page, getFocusedChild gives null, which fails the instanceof check, so
        // the pager reports true.
        return !(page instanceof Win8FocusRecycleView) || ((Win8FocusRecycleView) page).isAtTop();
    }
}
