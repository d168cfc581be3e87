/*
 * A vertical carousel: the selected child is centred and the other children wrap around above and
 * below it in a circle. Selection, key handling, focus drawing and the child drawing order are all
 * handed to a LayoutFocusHelper; this class only measures, places and animates. A DPAD up or down
 * key that the helper handles calls animateScroll and then requestLayout. The re-layout puts the
 * children in their new places, and the animation then slides them from their old places to the
 * new ones.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

public class FocusLoopLayout extends ViewGroup {

    private LayoutFocusHelper focusHelper;

    private void animateScroll(final boolean isNext) {
        final ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        // The listener fires just before the next draw, after the layout from onKeyDown has
        // already moved the children to their new slots.
        viewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onPreDraw() {
                        // Removed at once so the offset is applied only for this one frame.
                        viewTreeObserver.removeOnPreDrawListener(this);
                        int selected = getSelectedViewIndex();
                        int count = getChildCount();
                        int offset = 0;
                        View sv = getChildAt(selected);
                        if (isNext) {
                            View v = getChildAt(wrapIndex(count, selected, -1));
                            // After moving down, the old selection now sits just above the new
                            // one, so the children start lower by half of both heights, for
                            // example two 100px children give offset -100 and a start translation
                            // of +100.
                            offset = -(v.getMeasuredHeight() + sv.getMeasuredHeight());
                        } else {
                            View v = getChildAt(wrapIndex(count, selected, 1));
                            offset = v.getMeasuredHeight() + sv.getMeasuredHeight();
                        }

                        offset = offset / 2;
                        boolean flag = true;
                        for (int i = 0; i < getChildCount(); i++) {
                            View v = getChildAt(i);
                            v.setTranslationY(-offset);
                            // Each child then slides back to translationY 0 over 300 ms, so the
                            // move looks continuous.
                            v.animate().setDuration(300).translationY(0);
                            // Only the first child gets the end listener, so invalidate runs once
                            // per scroll and not once per child.
                            if (flag) {
                                v.animate().setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        FocusLoopLayout.this.invalidate();
                                    }
                                });
                                flag = false;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Circular index step: for count 5, idx 0 and off -1, off becomes -1 + 5 = 4 and the result is
     * 4; off 0 gives idx itself; count 0 returns 0 to avoid dividing by zero.
     */
    private int wrapIndex(int count, int idx, int off) {
        if (count == 0) {
            return 0;
        }

        if (off <= 0)
            off = (off % count) + count;
        return (idx + off) % count;
    }

    private void layoutChildren(boolean changed, int l, int t, int r, int b) {
        Log.debug("FocusLoopLayout", "l:" + l + ", t:" + t + ", r:" + r + ", b:" + b);

        int unSelected = 0;
        int selected = getSelectedViewIndex();
        View v = getChildAt(selected);
        // Centres the selected child in the height of this view.
        int top = (b - t) / 2 - v.getMeasuredHeight() / 2;
        int bottom = top;
        int count = getChildCount();
        v.layout(
                getPaddingLeft(),
                top,
                getPaddingLeft() + v.getMeasuredWidth(),
                top + v.getMeasuredHeight());
        top += v.getMeasuredHeight();
        int index = 1;
        int off = 0;
        // Places children upward from the selected one until index reaches count / 2, so for 5
        // children one goes above; the check runs after placing, so with two or more children at
        // least one goes above.
        while (index < count) {
            off--;
            v = getChildAt(wrapIndex(count, selected, off));
            v.layout(getPaddingLeft(), bottom - v.getMeasuredHeight(),
                    getPaddingLeft() + v.getMeasuredWidth(), bottom);
            bottom -= v.getMeasuredHeight();
            index++;
            if (index >= count / 2) {
                break;
            }
        }

        off = 0;
        // Every remaining child goes below the selected one, stepping forward in circular order;
        // with 5 children offsets 1 to 3 land below.
        while (index < count) {
            off++;
            v = getChildAt(wrapIndex(count, selected, off));
            v.layout(getPaddingLeft(), top,
                    getPaddingLeft() + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            top += v.getMeasuredHeight();
            index++;
        }
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specmode = MeasureSpec.getMode(heightMeasureSpec);
        int specsize = MeasureSpec.getSize(heightMeasureSpec);
        Log.debug("FocusLoopLayout", "heightSize:" + specsize);
        // A bounded spec uses its full size; UNSPECIFIED gives 0, because this layout has no
        // content height of its own.
        if (specmode == MeasureSpec.AT_MOST ||
                specmode == MeasureSpec.EXACTLY) {
            result = specsize;
        }

        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specmode = MeasureSpec.getMode(widthMeasureSpec);
        int specsize = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;
        Log.debug("FocusLoopLayout", "widthSize:" + specsize);
        if (specmode == MeasureSpec.AT_MOST ||
                specmode == MeasureSpec.EXACTLY
                ) {
            result = specsize;
        }

        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the helper's focus highlight appears on top of them.
        super.dispatchDraw(canvas);
        focusHelper.drawFocus(canvas);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The helper updates its state before the framework handles the focus change.
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the helper does not consume go to the normal View handling.
        boolean handled = focusHelper.onKeyDown(keyCode, event);
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                animateScroll(true);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                animateScroll(false);
                break;
            }
            // Handled keys other than up or down need no re-layout or animation.
            default:
                return true;
        }
        // The new layout takes effect on the next pass, and animateScroll's pre-draw listener runs
        // right after it.
        requestLayout();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = focusHelper.onKeyUp(keyCode, event);
        if (!handled) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            int selected = getSelectedViewIndex();
            // With no selection yet, index 0 is chosen and this pass places no children.
            if (selected < 0) {
                setSelectedViewIndex(0);
                return;
            }
            layoutChildren(changed, l, t, r, b);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        // Children are measured with the same specs as this view, so their measured heights are
        // ready for layoutChildren and animateScroll.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Each setter from here through setSelectedViewIndex passes its value straight to the focus
     * helper.
     */
    public void setExcludePadding(boolean excludePadding) {
        focusHelper.setExcludePadding(excludePadding);
    }

    public void setFocusHighlightDrawable(int drawable_id) {
        focusHelper.setFocusHighlightDrawable(drawable_id);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusShadowDrawable(int drawable_id) {
        focusHelper.setFocusShadowDrawable(drawable_id);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener onChildViewSelectedListener) {
        focusHelper.setOnChildViewSelectedListener(onChildViewSelectedListener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener onMovingFocusListener) {
        focusHelper.setOnMovingFocusListener(onMovingFocusListener);
    }

    public void setSelectedViewIndex(int i) {
        focusHelper.setSelectedViewIndex(i);
    }

    protected FocusLoopLayout() {
        super(null);
    }

}
