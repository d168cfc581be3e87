/*
 * A rounded, focusable poster that inflates a layout with background and foreground network images
 * plus a title and subtitle. It hands those views out through getters for callers to fill. As an
 * IFocusPos it reports itself as the focus target, with a corner radius of 0 and the focus
 * resource set through setRoundFocus.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.RoundedRelativeLayout;

/**
 * Rounded Poster View
 */
public class MorePosterView extends RoundedRelativeLayout implements IFocusPos {

    private RecyclingNetworkImageView backgroundView = null;
    private RecyclingNetworkImageView foregroundView = null;
    /*
     * The TextViews
     */
    private TextView titleView = null;
    private TextView subTitleView = null;
    /**
     * Stays -1 until setRoundFocus is called.
     */
    private int roundFocusRes = -1;

    public MorePosterView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the layout's children directly to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.more_poster_view, this);

        backgroundView = (RecyclingNetworkImageView) findViewById(R.id.background);
        foregroundView = (RecyclingNetworkImageView) findViewById(R.id.foreground);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subTitle);

        // Focusable so remote-control focus can land on the poster itself.
        this.setFocusable(true);
    }

    public RecyclingNetworkImageView getBackgroundView() {
        return backgroundView;
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    public RecyclingNetworkImageView getForegroundView() {
        return foregroundView;
    }

    @Override
    public int getRoundFocusRes() {
        return roundFocusRes;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setRoundFocus(int roundFocusRes) {
        this.roundFocusRes = roundFocusRes;
    }
}
