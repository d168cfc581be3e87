/*
 * Adds nothing to HorizontalScrollView except being abstract, so only subclasses can be created.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A page that scrolls sideways over its Win8 tiles; a page extends it and lays out its tiles in it.
 */
public abstract class DynamicWin8ScrollView extends HorizontalScrollView {

    public DynamicWin8ScrollView(Context context) {
        super(context);
    }
}
