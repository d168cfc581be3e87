/*
 * Poster tile built on a rounded frame layout. Getters hand out its background and foreground
 * network images, title view and view stub, while the IFocusPos side reports this view itself as
 * the focus target, a focus resource stored through setRoundFocus, and a corner radius of zero.
 */
package com.zalveno.tvui.app;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zalveno.tvui.R;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.RoundedFrameLayout;

public class PosterView extends RoundedFrameLayout implements IFocusPos {

    private RecyclingNetworkImageView backgroundView;
    private RecyclingNetworkImageView foregroundView;
    private TextView titleView;
    private ViewStub viewStub;
    private int roundFocus;

    protected PosterView() {
        super(null);
    }

    public RecyclingNetworkImageView getBackgroundView() {
        return backgroundView;
    }

    /**
     * Stored as given with no range check; getRoundFocusRes returns it unchanged, and it stays 0
     * until set.
     */
    public void setRoundFocus(int roundFocus) {
        this.roundFocus = roundFocus;
    }

    @Override
    public int getRoundFocusRes() {
        return roundFocus;
    }
    @Override
    public View getFocusPosView() {
        return this;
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

    @Override
    public int getRoundRadius() {
        return 0;
    }

    public int getLayoutRes() {
        return R.layout.c;
    }
}
