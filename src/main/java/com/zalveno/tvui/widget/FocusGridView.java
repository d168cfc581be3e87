/*
 * Lets GridView keep its own selection and key handling, and feeds the result to a
 * LayoutFocusHelper that draws the highlight and orders the children. The selection is pushed to
 * the helper after every layout pass and on every focus change. A transparent drawable replaces
 * the selector so that only the helper's highlight shows. The setters forward to the helper.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zalveno.tvui.LayoutFocusHelper;

/**
 * A grid whose selected item, moved by the direction keys as in any grid, carries a moving focus
 * highlight and is zoomed by the focus scale; the grid's own selector is not drawn.
 */
public class FocusGridView extends GridView {
    /**
     * Created with this grid as its host and shared by every override and setter below.
     */
    private final LayoutFocusHelper focusHelper = new LayoutFocusHelper(this);

    /**
     * An adapter that builds each cell in getItemView.
     */
    public abstract static class FocusGridViewAdapter extends BaseAdapter {
        public abstract View getItemView(int position, View convertView, ViewGroup parent);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Sends getView on to getItemView, so subclasses implement only getItemView.
            return getItemView(position, convertView, parent);
        }
    }

    public FocusGridView(Context context) {
        super(context);
        init();
    }

    public FocusGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ColorDrawable(0) is fully transparent, which hides the built-in selector while the
        // selection itself still works.
        setSelector(new ColorDrawable(0));
        // Lets getChildDrawingOrder below decide the order in which children are drawn.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Every layout pass, including those of key moves, hands the current selection to the helper.
     */
    @Override
    protected void layoutChildren() {
        // Super runs first, so getSelectedView returns the child of the new layout.
        super.layoutChildren();
        focusHelper.setSelectedView(getSelectedView());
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

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusScale(float scaleX, float scaleY) {
        focusHelper.setFocusScale(scaleX, scaleY);
    }
}
