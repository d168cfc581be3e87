/*
 * Leaves selection and key navigation to ListView and mirrors the result into a LayoutFocusHelper
 * that draws the moving highlight and orders the children. The selection is pushed to the helper
 * after every layout pass, after every key press and on every focus change. The setters forward to
 * the helper.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zalveno.tvui.LayoutFocusHelper;

/**
 * A list whose selected item, moved by the direction keys as in any list, carries a moving focus
 * highlight and is zoomed by the focus scale; the list's own selector is not drawn.
 */
public class FocusListView extends ListView {
    /**
     * Created with this list as its host and shared by every override and setter below.
     */
    private final LayoutFocusHelper focusHelper = new LayoutFocusHelper(this);

    public FocusListView(Context context) {
        super(context);
        init();
    }

    public FocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A transparent selector hides the list's own highlight, while the selection keeps
        // working.
        setSelector(new ColorDrawable(0));
        // Lets getChildDrawingOrder below decide the order in which children are drawn.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Every layout pass hands the current selection to the helper.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Super runs first, so getSelectedView returns the child of the new layout.
        focusHelper.setSelectedView(getSelectedView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ListView handles the key first, so a move of the selection is already made when the
        // helper is told. The helper has no part in deciding the returned result.
        boolean handled = super.onKeyDown(keyCode, event);
        focusHelper.setSelectedView(getSelectedView());
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the highlight sits on top.
        focusHelper.drawFocus(canvas);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The selection is pushed before the helper reacts to focus, so the helper acts on the
        // child selected right now.
        focusHelper.setSelectedView(getSelectedView());
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void refreshSelection() {
        focusHelper.refreshSelection();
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
}
