package com.zalveno.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.RoundedFrameLayout;

/**
 * Poster tile whose layout is inflated into itself, so subclasses can swap the layout by
 * overriding getLayoutRes.
 */
public class PosterViewEx extends RoundedFrameLayout implements IFocusPos {
    private ImageView foregroundView = null;
    private TextView titleView = null;
    private ViewStub viewStub = null;

    /**
     * -1 means no rounded focus resource has been set.
     */
    private int roundFocusRes = -1;

    protected boolean loadOnDeAttach = true;

    public PosterViewEx(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // getLayoutRes is called from the constructor, so an override runs before subclass fields
        // are initialised and must not depend on them.
        inflater.inflate(getLayoutRes(), this);

        // Each lookup returns null if the inflated layout lacks that id, so the getters can return
        // null.
        foregroundView = (ImageView) this.findViewById(R.id.foreground);
        titleView = (TextView) this.findViewById(R.id.title);
        viewStub = (ViewStub) this.findViewById(R.id.viewStub);

        // The poster itself takes focus, not its children, which is why getFocusPosView returns
        // this.
        setFocusable(true);
    }

    public void onFocusStateChanged(boolean hasFocus, int index) {
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    public ImageView getForegroundView() {
        return foregroundView;
    }

    public int getLayoutRes() {
        return R.layout.tvui_view_poster_ex;
    }

    @Override
    public int getRoundFocusRes() {
        return roundFocusRes;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }

    public void setLoadOnDeAttach(boolean loadOnDeAttach) {
        this.loadOnDeAttach = loadOnDeAttach;
    }

    public void setRoundFocus(int resId) {
        this.roundFocusRes = resId;
    }

}
