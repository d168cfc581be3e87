/*
 * A RecyclerView that is not focusable itself: focus lands on its items, while a LayoutFocusHelper
 * tracks the selected item and draws the focus and the child drawing order. After each draw pass
 * it records whether the list has focus. It points the helper at the focused child and paints the
 * focus above the children. focusSearch keeps the helper's selection in step with moves inside the
 * list and clears it when no target exists. Regaining focus scrolls back to the selected item.
 * lastHasFocus is shared between drawing, key dispatch and focus changes, so a redraw is posted
 * when focus arrives between draws.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.utils.UIUtils;

public class NewFocusListView extends RecyclerView {

    /**
     * Appended to several debug log messages to tell instances apart.
     */
    public String debugLabel;
private final String logTag = "NewFocusListView";

    private FocusLinearLayoutManager layoutManager;

    /**
     * Adds nothing to LayoutFocusHelper; init creates the helper from this class.
     */
    class NewListViewFocusHelper extends LayoutFocusHelper {
        public NewListViewFocusHelper(ViewGroup owner) {
            super(owner);
        }


    }

    private LayoutFocusHelper focusHelper;

    protected void setSelfGainFocus(boolean selfGainFocus) {

    }

    /**
     * Does nothing when the helper has no selection.
     */
    public void focusSelectedChild() {
        View selectedView = focusHelper.getSelectedView();
        if (selectedView != null) {
            selectedView.requestFocus();
        }
    }

    public void setFocusScale(float scaleX, float scaleY) {
        focusHelper.setFocusScale(scaleX, scaleY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the focus drawn below appears on top of them.
        super.dispatchDraw(canvas);
        Log.debug(logTag, "dispatchDraw..." + hasFocus() + debugLabel);
        lastHasFocus = hasFocus();
        View focusView = this.getFocusedChild();
        // When no child holds focus, the helper keeps its previous selection.
        if (focusView!=null) {
            focusHelper.setSelectedView(focusView);
        }
        focusHelper.drawFocus(canvas);
    }

    @Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        Log.debug(logTag, "dispatchGenericFocusedEvent...");
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.debug(logTag, "dispatchKeyEvent..."+debugLabel);
        // Focus gained since the last draw has not been painted yet, so a redraw is posted before
        // the key is handled.
        if (hasFocus() && !lastHasFocus) {
            this.postInvalidate();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public View findFocus() {
        Log.debug(logTag, "findFocus..."+debugLabel);
        if (hasFocus()) {
            this.postInvalidate();
        }
        return super.findFocus();
    }

    @Override
    public View focusSearch(int direction) {
        Log.debug(logTag, "focusSearch..." + direction);
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Log.debug(logTag, "focusSearch..."+debugLabel+focused+debugLabel);
        View view = super.focusSearch(focused, direction);
        // A target inside this list becomes the selection. A target outside leaves the selection
        // unchanged, so it can be restored later. No target at all clears it.
        if (view != null) {
            if (UIUtils.isDescendantOf(this, view)) {
                focusHelper.setSelectedView(view);
            } else {
                this.setSelfGainFocus(true);
            }
        } else {
            focusHelper.setSelectedView(null);
        }
        if (hasFocus()) {
            this.postInvalidate();
        }
        return view;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Takes effect because init enables custom drawing order.
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.debug(logTag, "onFocusChanged..." + gainFocus);
        focusHelper.onFocusChanged(gainFocus, direction,previouslyFocusedRect);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Keeps lastHasFocus current between draws, so dispatchKeyEvent does not post an extra
        // redraw.
        lastHasFocus = gainFocus;
        if (gainFocus) {
            View selected = focusHelper.getSelectedView();
            if (selected  != null) {
               // getPosition gives the adapter position of the selected view, which is scrolled
               // into the layout when the list regains focus.
               this.scrollToPosition(layoutManager.getPosition(selected));
            }
        } else {
            // The 1 ms delay makes hasFocus() reflect where focus went after this change
            // completes, not the state during it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewFocusListView.this.setSelfGainFocus(!hasFocus());
                }
            }, 1);
        }
    }

    /**
     * Whether the list had focus at the last draw or the last focus change.
     */
    private boolean lastHasFocus;
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        Log.debug(logTag, "onRequestFocusInDescendants..." + direction);
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        Log.debug(logTag, "requestFocus...");
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public NewFocusListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        focusHelper = new NewListViewFocusHelper(this);
        layoutManager = new FocusLinearLayoutManager(context);
        layoutManager.setOrientation(VERTICAL);
        layoutManager.setRecycleChildrenOnDetach(true);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setHasFixedSize(true);
        setChildrenDrawingOrderEnabled(true);
        // dispatchDraw still runs for a ViewGroup that will not draw, so the focus drawing is
        // unaffected; only onDraw is skipped.
        setWillNotDraw(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The list itself never takes focus, and FOCUS_AFTER_DESCENDANTS offers it to the items
        // first.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setExcludePadding(boolean excludePadding) {
        focusHelper.setExcludePadding(excludePadding);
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

    public void setOriention(int orientation) {
        // Overrides the VERTICAL orientation set in init.
        layoutManager.setOrientation(orientation);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener childViewSelectedListener) {
        focusHelper.setOnChildViewSelectedListener(childViewSelectedListener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener movingFocusListener) {
        focusHelper.setOnMovingFocusListener(movingFocusListener);
    }

    public void setSelectedView(View view) {
        View focusView = view;
        // A ViewGroup is replaced by the view UIUtils.findFocusableView returns for it, so the
        // helper tracks that view rather than the group.
        if (view instanceof ViewGroup) {
            focusView = UIUtils.findFocusableView((ViewGroup) view);
        }
        focusHelper.setSelectedView(focusView);
    }
}
