/*
 * Joins LinearLayout to a LayoutFocusHelper that holds the selection, the highlight, the drawing
 * order and the key moves. The layout is focusable itself and learns its selection from
 * requestChildFocus. Unlike the frame and relative versions, it can draw the highlight under or
 * over the children. It also exposes the helper's listeners and extra options through forwarding
 * setters.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

/**
 * A linear layout that takes focus itself and moves a highlight between its children with the
 * direction keys; the enter keys click the selected child.
 */
public class FocusLinearLayout extends LinearLayout {
    /**
     * One helper bound to this layout; every override and setter goes through it.
     */
    private final LayoutFocusHelper focusHelper = new LayoutFocusHelper(this);

    public FocusLinearLayout(Context context) {
        super(context);
        init();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        // Turns on getChildDrawingOrder below, so the helper picks the order in which children are
        // drawn.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The highlight is drawn exactly once per frame. When it is not on top it is drawn before
        // the children, so they cover it; otherwise it is drawn after them.
        if (!focusHelper.isDrawFocusOnTop()) {
            focusHelper.drawFocus(canvas);
        }
        super.dispatchDraw(canvas);
        if (focusHelper.isDrawFocusOnTop()) {
            focusHelper.drawFocus(canvas);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Runs after super has routed focus. The direct child of this layout becomes the
        // selection, even when the focus sits deeper inside that child.
        focusHelper.setSelectedView(child);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees the key first; keys it does not handle fall back to LinearLayout's
        // default handling.
        return focusHelper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return focusHelper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * Gives focus to the selected child when it can take it, else to the layout.
     */
    public void focusSelectedView() {
        View selected = focusHelper.getSelectedView();
        // Short-circuit: the layout requests focus for itself only when there is no selection or
        // the selected child refuses focus.
        if (selected == null || !selected.requestFocus()) {
            requestFocus();
        }
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }

    public void refreshSelection() {
        focusHelper.refreshSelection();
    }

    /**
     * dispatchDraw reads this flag on every frame to decide whether the highlight goes before or
     * after the children.
     */
    public void setDrawFocusOnTop(boolean drawFocusOnTop) {
        focusHelper.setDrawFocusOnTop(drawFocusOnTop);
    }

    public void setExcludePadding(boolean excludePadding) {
        focusHelper.setExcludePadding(excludePadding);
    }

    public void setFocusHighlightDrawable(int resId) {
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusScale(float scaleX, float scaleY) {
        focusHelper.setFocusScale(scaleX, scaleY);
    }

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        focusHelper.setOnMovingFocusListener(listener);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        focusHelper.setOnChildViewSelectedListener(listener);
    }
}
