/*
 * Extends LayoutFocusHelper with a switch that hides the normal focus frame and, while it is
 * hidden, draws the shadow and highlight drawables at a fixed locked rect instead, but only while
 * the root holds focus. It also computes focus rects relative to the root, measured from the
 * root's first child when the root is a Win8FocusScrollView, and stretches each rect to keep the
 * view's aspect ratio.
 */
package com.zalveno.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.utils.UIUtils;

public class GlobalFocusHelp extends LayoutFocusHelper {

    private Drawable focusDrawable;

    private Drawable lockedDrawable;

    private boolean drawFocus = true;

    private Rect lockedRect = new Rect();

    private ViewGroup focusRoot;

    public GlobalFocusHelp(ViewGroup root) {
        super(root);
        this.focusRoot = root;
    }

    /**
     * Keeps a copy for drawLockedFocus; an id of 0 or below keeps the previous copy.
     */
    @Override
    public void setFocusHighlightDrawable(int resId) {
        super.setFocusHighlightDrawable(resId);
        if (focusRoot != null && resId > 0) {
            focusDrawable = focusRoot.getContext().getResources().getDrawable(resId);
        }
    }

    @Override
    public void setFocusShadowDrawable(int resId) {
        super.setFocusShadowDrawable(resId);
        if (focusRoot != null && resId > 0) {
            lockedDrawable = focusRoot.getContext().getResources().getDrawable(resId);
        }
    }

    /**
     * Paints the shadow first and the highlight over it, each only if loaded.
     */
    public void drawLockedFocus(Canvas canvas, Rect lockedFocus) {
        Log.d("GlobalFocusHelp", "drawLockedFocus:" + lockedFocus);
        if (lockedDrawable != null) {
            drawFocusDrawable(canvas, lockedFocus, lockedDrawable);
        }
        if (focusDrawable != null) {
            drawFocusDrawable(canvas, lockedFocus, focusDrawable);
        }
    }

    public boolean isDrawFocus() {
        return drawFocus;
    }

    public void setDrawFocus(boolean draw) {
        setDrawFocusWithLockedRect(draw, null);
    }

    /**
     * Hiding with a rect locks the frame there; hiding with null keeps the last locked rect, which
     * starts empty. Showing leaves the locked rect untouched.
     */
    public void setDrawFocusWithLockedRect(boolean draw, Rect locked) {
        this.drawFocus = draw;
        if (!draw) {
            if (locked != null) {
                lockedRect.set(locked);
            }
        } else {
            Log.d("GlobalFocusHelp", "setDrawFocus...true");
        }
    }

    /**
     * While hidden, the locked rect is drawn only if the root or a descendant has focus, so no
     * frame lingers after focus leaves.
     */
    @Override
    public void drawFocus(Canvas canvas) {
        Log.d("GlobalFocusHelp", "drawFocus:" + drawFocus);
        if (drawFocus) {
            super.drawFocus(canvas);
        } else {
            if (focusRoot != null && (focusRoot.hasFocus() || focusRoot.isFocused())) {
                drawLockedFocus(canvas, lockedRect);
            }
        }
    }

    /**
     * Fills rect with the view's offset from the root and its visible size, stretched on one axis
     * to the view's aspect ratio; views outside the root leave rect unchanged.
     */
    @Override
    protected void getViewRect(android.view.View focusView, Rect rect) {
        if (focusView == null || rect == null) {
            return;
        }

        if (UIUtils.isDescendantOf(focusRoot, focusView)) {
            int[] parentLocation = new int[2];
            // The first child of a scroll container moves with the scroll, so measuring from it
            // gives positions within the scrolled content.
            if (focusRoot instanceof Win8FocusScrollView) {
                // 当前容器为滚动控件时，以其第一个子元素的窗口坐标减去内边距作为基准
                focusRoot.getChildAt(0).getLocationInWindow(parentLocation);
                parentLocation[0] -= focusRoot.getPaddingLeft();
                parentLocation[1] -= focusRoot.getPaddingTop();
            } else {
                focusRoot.getLocationInWindow(parentLocation);
            }

            int[] focusLocation = new int[2];
            focusView.getLocationInWindow(focusLocation);
            final Point offset = new Point(0, 0);
            focusView.getGlobalVisibleRect(rect, offset);

            int dx = focusLocation[0] - parentLocation[0];
            int dy = focusLocation[1] - parentLocation[1];
            int w = focusView.getWidth();
            int h = focusView.getHeight();
            int sw = rect.width();
            int sh = rect.height();
            float xScale = sw / (float) w;
            float yScale = sh / (float) h;
            // The larger visible fraction is applied to both axes; e.g. a 200x100 view with only
            // 100x100 visible has xScale 0.5 and yScale 1, so the width becomes 200.
            if (xScale > yScale) {
                sh = (int) (h * xScale);
            } else {
                sw = (int) (w * yScale);
            }
            rect.left = dx;
            rect.top = dy;
            rect.right = dx + sw;
            rect.bottom = dy + sh;
        }
    }
}
