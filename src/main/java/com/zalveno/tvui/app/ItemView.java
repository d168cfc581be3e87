/*
 * Builds a four-layer item view in code rather than from XML. Children are added back to front, so
 * each later view draws over the earlier ones. Callers reach each layer through its getter. The
 * size setters rewrite the layout params that the constructor gave each child, so no new params
 * object is ever needed.
 */
package com.zalveno.tvui.app;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.tvui.widget.RecyclingNetworkImageView;

/**
 * A list item of a background image, a foreground image over it, a title along the bottom and a
 * view stub above them all for the item's own extra views.
 */
public class ItemView extends FrameLayout {
    private final RecyclingNetworkImageView backgroundView;
    private final RecyclingNetworkImageView foregroundView;
    private final TextView titleView;
    private final ViewStub viewStub;

    public ItemView(Context context) {
        super(context);
        backgroundView = new RecyclingNetworkImageView(context);
        foregroundView = new RecyclingNetworkImageView(context);
        // Only the foreground stretches to fill its bounds; the background's scale type is left as
        // the view sets it.
        foregroundView.setScaleType(RecyclingNetworkImageView.ScaleType.FIT_XY);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        viewStub = new ViewStub(context);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(foregroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Added last so that whatever the stub inflates in its place lies on top of the title and
        // both images.
        addView(viewStub, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclingNetworkImageView getBackgroundView() {
        return backgroundView;
    }

    public RecyclingNetworkImageView getForegroundView() {
        return foregroundView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }

    /**
     * The size of both images.
     */
    public void setItemSize(int width, int height) {
        setSize(backgroundView, width, height);
        setSize(foregroundView, width, height);
    }

    public void setForegroundViewSizeInPixel(int width, int height) {
        setSize(foregroundView, width, height);
    }

    public void setForegroundViewHeightInPixel(int height) {
        // Keeps the width already in the params and changes only the height; for example, a
        // MATCH_PARENT width stays MATCH_PARENT.
        setSize(foregroundView, foregroundView.getLayoutParams().width, height);
    }

    /**
     * Edits the child's existing params, which addView gave every child in the constructor, so
     * they are never null here; setLayoutParams then asks for a new layout.
     */
    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
