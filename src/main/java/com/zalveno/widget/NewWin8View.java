/*
 * Only passes its XML attributes on to DynamicWin8View, so it can be inflated but not built from a
 * context alone.
 */
package com.zalveno.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.tvui.widget.DynamicWin8View;

/**
 * The metro grid of the pages: a DynamicWin8View.
 */
public class NewWin8View extends DynamicWin8View {

    public NewWin8View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
