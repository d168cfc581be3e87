/*
 * Works as a delegate. The owning layout calls drawFocus from its drawing and getChildDrawingOrder
 * for its child order, and passes on its focus, key and touch handlers. Every selection goes
 * through setSelectedView, which takes drawRect as the start of a move, starts the moving and
 * shimmer animators and notifies the listeners. The animators only invalidate the layout;
 * drawFocus works out each frame from fromRect, the live bounds of the target and the animated
 * fraction. Children are zoomed with view property animations, and getViewRect applies the same
 * scale about the selected child's centre so the highlight fits the zoomed child.
 */
package com.zalveno.tvui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.IFocusPosScale;

/**
 * Keeps the selected child of a layout and draws the focus highlight, with an optional shadow
 * under it, over that child. When the selection changes the highlight moves from the old child
 * to the new one over the moving duration, and the selected child is zoomed by the focus scale
 * while the layout has focus. The layout forwards its drawing, drawing order, focus and key
 * events here.
 */
public class LayoutFocusHelper {
    /**
     * Milliseconds for one sweep of the shimmer band.
     */
    private static final long SHIMMER_DURATION = 800;

    private final ViewGroup layout;
    private View selectedView;
    private Drawable highlightDrawable;
    private Drawable shadowDrawable;
    /**
     * The resource id and its drawable are cached together, so a round focus drawable is loaded
     * again only when an IFocusPos child asks for a different id.
     */
    private int roundFocusRes;
    private Drawable roundFocusDrawable;
    /**
     * fromRect is where the highlight stood when a move began. targetRect is the selected child's
     * current bounds. drawRect is the rect drawn last, which becomes the next move's fromRect.
     */
    private final Rect fromRect = new Rect();
    private final Rect targetRect = new Rect();
    private final Rect drawRect = new Rect();
    /**
     * Scratch rect for a drawable's padding, reused so drawing allocates nothing for it.
     */
    private final Rect paddingRect = new Rect();
    /**
     * Both animators run from 0 to 1 and carry no drawing state; drawFocus reads only their
     * fraction.
     */
    private final ValueAnimator movingAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final ValueAnimator shimmerAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint shimmerPaint = new Paint();
    private long movingDuration = 200;
    private float focusScaleX = 1f;
    private float focusScaleY = 1f;
    private float offsetX;
    private float offsetY;
    private boolean excludePadding;
    /**
     * When set, a direction key with no child in its direction is consumed, so focus stays in the
     * layout.
     */
    private boolean keepFocus;
    private boolean drawFocusOnTop = true;
    private boolean shimmerEnabled;
    private OnChildViewSelectedListener childViewSelectedListener;
    private OnMovingFocusListener movingFocusListener;

    public LayoutFocusHelper(ViewGroup layout) {
        this.layout = layout;
        // Each animation frame just asks the layout to redraw, and drawFocus works out the new
        // rect.
        ValueAnimator.AnimatorUpdateListener redraw = animation -> layout.invalidate();
        movingAnimator.addUpdateListener(redraw);
        shimmerAnimator.addUpdateListener(redraw);
        shimmerAnimator.setDuration(SHIMMER_DURATION);
    }

    public boolean containsView(View view) {
        // A view counts when it is the layout itself or lies anywhere below it. Rects of other
        // views are never offset into the layout.
        return view == layout || UIUtils.isDescendantOf(layout, view);
    }

    /**
     * The view the highlight is drawn around: an IFocusPos child may name a part of itself.
     */
    public View getFocusTarget(View view) {
        if (view instanceof IFocusPos && ((IFocusPos) view).getFocusPosView() != null) {
            return ((IFocusPos) view).getFocusPosView();
        }
        return view;
    }

    /**
     * The bounds of view in the layout's coordinates, zoomed as the selected child is zoomed.
     */
    protected void getViewRect(View view, Rect rect) {
        // An empty rect makes drawFocus draw nothing, for example when the selected view has been
        // taken out of the layout.
        if (view == null || !containsView(view)) {
            rect.setEmpty();
            return;
        }
        rect.set(0, 0, view.getWidth(), view.getHeight());
        // With excludePadding the highlight hugs the content: a 100 x 60 view with padding 10 on
        // every side gives an 80 x 40 rect starting at (10, 10).
        if (excludePadding) {
            rect.left += view.getPaddingLeft();
            rect.top += view.getPaddingTop();
            rect.right -= view.getPaddingRight();
            rect.bottom -= view.getPaddingBottom();
        }
        if (view != layout) {
            // Maps the rect into the layout's coordinates through every parent in between,
            // including their scroll offsets.
            layout.offsetDescendantRectToMyCoords(view, rect);
        }
        View zoomed = selectedView;
        // Only the selected view, or a view inside it, is scaled, because only it is zoomed. The
        // property animation doesn't change layout bounds, so the scale has to be added here.
        if (zoomed != null && containsView(zoomed) && (view == zoomed || UIUtils.isDescendantOf(zoomed, view))) {
            Rect zoomedRect = new Rect(0, 0, zoomed.getWidth(), zoomed.getHeight());
            layout.offsetDescendantRectToMyCoords(zoomed, zoomedRect);
            float scaleX = getScaleX(zoomed);
            float scaleY = getScaleY(zoomed);
            float pivotX = zoomedRect.exactCenterX();
            float pivotY = zoomedRect.exactCenterY();
            // Each edge is scaled about the selected child's centre, using the target scale rather
            // than the view's current one, so the highlight shows the final size while the zoom
            // still runs. For a child spanning x 100..200 (pivot 150) at scale 1.1, left becomes
            // 150 + (100 - 150) * 1.1 = 95 and right becomes 205.
            rect.set((int) (pivotX + (rect.left - pivotX) * scaleX), (int) (pivotY + (rect.top - pivotY) * scaleY),
                    (int) (pivotX + (rect.right - pivotX) * scaleX), (int) (pivotY + (rect.bottom - pivotY) * scaleY));
        }
        // The offset is added after scaling, so the offset itself is not scaled.
        rect.offset((int) offsetX, (int) offsetY);
    }

    private float getScaleX(View view) {
        // An IFocusPosScale child sets its own zoom; every other child uses the helper's focus
        // scale.
        return view instanceof IFocusPosScale ? ((IFocusPosScale) view).getScaleRatioX() : focusScaleX;
    }

    private float getScaleY(View view) {
        return view instanceof IFocusPosScale ? ((IFocusPosScale) view).getScaleRatioY() : focusScaleY;
    }

    private void zoom(View view, boolean zoomIn) {
        if (view != null) {
            // Zooming out always returns to 1. The zoom lasts as long as the highlight move, so
            // both finish together.
            view.animate().scaleX(zoomIn ? getScaleX(view) : 1f).scaleY(zoomIn ? getScaleY(view) : 1f)
                    .setDuration(movingDuration).start();
        }
    }

    private Drawable getHighlightDrawable(View view) {
        if (view instanceof IFocusPos && ((IFocusPos) view).getRoundFocusRes() > 0) {
            int resId = ((IFocusPos) view).getRoundFocusRes();
            // The drawable is reloaded only when the id changes, so children naming the same id
            // share one cached drawable.
            if (resId != roundFocusRes) {
                roundFocusRes = resId;
                roundFocusDrawable = layout.getResources().getDrawable(resId);
            }
            return roundFocusDrawable;
        }
        return highlightDrawable;
    }

    /**
     * Draws the highlight over the selected child while the layout has focus. While the highlight
     * moves it is drawn between the old bounds and the current bounds of the new child.
     */
    public void drawFocus(Canvas canvas) {
        // Nothing is drawn while focus is elsewhere, so the highlight disappears when the layout
        // loses focus.
        if (selectedView == null || !layout.hasFocus()) {
            return;
        }
        // The target is worked out again on every frame, so a child that moves or zooms during the
        // move is followed.
        getViewRect(getFocusTarget(selectedView), targetRect);
        if (targetRect.isEmpty()) {
            return;
        }
        if (movingAnimator.isRunning()) {
            float fraction = movingAnimator.getAnimatedFraction();
            // Each edge is interpolated linearly: a left edge going from 0 to 200 is at 50 when
            // the fraction is 0.25.
            drawRect.set(fromRect.left + (int) ((targetRect.left - fromRect.left) * fraction),
                    fromRect.top + (int) ((targetRect.top - fromRect.top) * fraction),
                    fromRect.right + (int) ((targetRect.right - fromRect.right) * fraction),
                    fromRect.bottom + (int) ((targetRect.bottom - fromRect.bottom) * fraction));
        } else {
            drawRect.set(targetRect);
        }
        // The shadow is drawn first so the highlight lies on top of it.
        if (shadowDrawable != null) {
            drawShadow(canvas, drawRect, shadowDrawable);
        }
        Drawable highlight = getHighlightDrawable(selectedView);
        if (highlight != null) {
            drawFocusDrawable(canvas, drawRect, highlight);
        }
        if (shimmerAnimator.isRunning()) {
            drawShimmer(canvas, drawRect, shimmerAnimator.getAnimatedFraction());
        }
    }

    /**
     * The drawable's own padding is drawn outside the rect, so a frame surrounds the child.
     */
    public void drawFocusDrawable(Canvas canvas, Rect rect, Drawable drawable) {
        // A drawable with 8 px padding on every side is drawn 8 px beyond each edge of the rect.
        drawable.getPadding(paddingRect);
        drawable.setBounds(rect.left - paddingRect.left, rect.top - paddingRect.top,
                rect.right + paddingRect.right, rect.bottom + paddingRect.bottom);
        drawable.draw(canvas);
    }

    protected void drawShadow(Canvas canvas, Rect rect, Drawable shadow) {
        drawFocusDrawable(canvas, rect, shadow);
    }

    /**
     * A light band sweeps once across the rect from left to right.
     */
    private void drawShimmer(Canvas canvas, Rect rect, float fraction) {
        // The band is a third of the rect wide. Its start moves from one band width left of the
        // rect at fraction 0 to the rect's right edge at fraction 1, so the band both enters and
        // leaves fully.
        float bandWidth = rect.width() / 3f;
        float start = rect.left - bandWidth + (rect.width() + bandWidth) * fraction;
        // A new gradient is made for each frame because the band's position changes; the clip
        // keeps the band inside the rect.
        shimmerPaint.setShader(new LinearGradient(start, rect.top, start + bandWidth, rect.bottom,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawRect(rect, shimmerPaint);
        canvas.restore();
    }

    /**
     * The selected child is drawn last, so its zoomed bounds cover its neighbours.
     */
    public int getChildDrawingOrder(int childCount, int i) {
        // With 5 children and index 1 selected, drawing steps 0..4 map to children 0, 2, 3, 4, 1.
        // Children after the selected one move down a slot, and the last slot goes to the selected
        // child.
        int selectedIndex = getSelectedViewIndex();
        // With no selection, or one not among the children, the normal order is kept.
        if (selectedIndex < 0 || selectedIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return selectedIndex;
        }
        return i < selectedIndex ? i : i + 1;
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * The index of the layout's child that holds the selected view, or -1.
     */
    public int getSelectedViewIndex() {
        // A direct child is found by indexOfChild. A deeper selected view falls back to
        // UIUtils.getChildIndex for the child holding it.
        if (selectedView != null && selectedView.getParent() == layout) {
            return layout.indexOfChild(selectedView);
        }
        return UIUtils.getChildIndex(layout, selectedView);
    }

    public void setSelectedViewIndex(int index) {
        // A negative index clears the selection. An index past the end gets null from getChildAt,
        // which also clears it.
        setSelectedView(index >= 0 ? layout.getChildAt(index) : null);
    }

    public void setSelectedView(View view) {
        setSelectedView(view, false);
    }

    /**
     * Selects view, moving the highlight to it unless ignoreAnimation is set or nothing was drawn
     * yet, and marks it selected in place of the old one. A null view clears the selection.
     */
    public void setSelectedView(View view, boolean ignoreAnimation) {
        View oldView = selectedView;
        if (view == oldView) {
            return;
        }
        // The move starts from the last drawn rect, so an interrupted move carries on from where
        // the highlight is. If nothing has been drawn yet, for example because the layout never
        // had focus, the highlight jumps instead.
        if (!ignoreAnimation && oldView != null && movingDuration > 0 && !drawRect.isEmpty()) {
            fromRect.set(drawRect);
            movingAnimator.setDuration(movingDuration);
            movingAnimator.start();
        } else {
            // Stopping a running move makes the next frame snap to the new target.
            movingAnimator.cancel();
        }
        selectedView = view;
        if (oldView != null) {
            // The selected state lets children show a selected look while focus stays with the
            // layout.
            oldView.setSelected(false);
        }
        if (view != null) {
            view.setSelected(true);
        }
        boolean hasFocus = layout.hasFocus();
        // The old child is always zoomed out; the new one is zoomed in only while the layout has
        // focus, as in onFocusChanged.
        zoom(oldView, false);
        if (hasFocus) {
            zoom(view, true);
        }
        if (view != null) {
            if (shimmerEnabled) {
                // Unless the move is skipped, the shimmer waits until the highlight has arrived.
                shimmerAnimator.setStartDelay(ignoreAnimation ? 0 : movingDuration);
                shimmerAnimator.start();
            }
            // Listeners hear only of a new selection, never of a cleared one.
            if (movingFocusListener != null) {
                movingFocusListener.onMovingFocus(getSelectedViewIndex(), view, oldView);
            }
            if (childViewSelectedListener != null) {
                childViewSelectedListener.onChildViewSelected(view, hasFocus);
            }
        }
        layout.invalidate();
    }

    /**
     * Snaps the highlight to the selected child again, dropping a selection that left the layout.
     */
    public void refreshSelection() {
        // Meant for after the children change: a selection no longer under the layout is dropped,
        // and any move is cancelled so the highlight snaps.
        if (selectedView != null && !containsView(selectedView)) {
            selectedView = null;
        }
        movingAnimator.cancel();
        if (layout.hasFocus()) {
            zoom(selectedView, true);
        }
        layout.invalidate();
    }

    /**
     * When the layout gains focus with nothing selected its first child is selected. The
     * selected child is zoomed only while the layout has focus.
     */
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && selectedView == null && layout.getChildCount() > 0) {
            // This first selection skips the move, since there is no earlier highlight to move
            // from.
            setSelectedView(layout.getChildAt(0), true);
        }
        // Losing focus zooms the child back to 1 but keeps it selected, so the zoom comes back
        // with focus.
        zoom(selectedView, gainFocus);
        if (selectedView != null && childViewSelectedListener != null) {
            childViewSelectedListener.onChildViewSelected(selectedView, gainFocus);
        }
        layout.invalidate();
    }

    /**
     * While the layout holds focus itself, the direction keys select the nearest child in their
     * direction. At the last child the key is consumed only when keep focus is set, so otherwise
     * focus may leave the layout.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // isFocused holds only when the layout itself has focus, so keys are left alone while a
        // descendant is focused.
        if (!layout.isFocused()) {
            return false;
        }
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            default:
                // An enter key is consumed on key down when a child is selected, so the click
                // happens once, in onKeyUp. Other keys pass on.
                return UIUtils.isEnterKey(keyCode) && selectedView != null;
        }
        View next = findNextChild(direction);
        if (next == null) {
            // With no child in that direction, returning false lets the framework move focus out
            // of the layout.
            return keepFocus;
        }
        setSelectedView(next);
        return true;
    }

    /**
     * The enter keys click the selected child when they are released.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (layout.isFocused() && UIUtils.isEnterKey(keyCode) && selectedView != null) {
            selectedView.performClick();
            return true;
        }
        return false;
    }

    /**
     * Selects the child under the point, in the layout's coordinates.
     */
    public void onTouchMove(float x, float y) {
        // Scroll is added so the point is in the same coordinates as the children's bounds.
        int px = (int) x + layout.getScrollX();
        int py = (int) y + layout.getScrollY();
        // Children are checked from last to first, so of two overlapping children the one added
        // later wins.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && px >= child.getLeft() && px < child.getRight()
                    && py >= child.getTop() && py < child.getBottom()) {
                setSelectedView(child);
                return;
            }
        }
    }

    /**
     * The visible child whose centre is nearest in the direction from the selected child's
     * centre; sideways distance counts double, so children in line are preferred.
     */
    private View findNextChild(int direction) {
        int selectedIndex = getSelectedViewIndex();
        // from is the direct child holding the selection, so distances are measured between direct
        // children.
        View from = selectedIndex >= 0 ? layout.getChildAt(selectedIndex) : null;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child == from || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (from == null) {
                // With no selection the first visible child is returned, whatever the direction.
                return child;
            }
            // Distances run between centres: children spanning x 0..100 and 200..300 give dx =
            // (200 + 300 - 0 - 100) / 2 = 200.
            int dx = (child.getLeft() + child.getRight() - from.getLeft() - from.getRight()) / 2;
            int dy = (child.getTop() + child.getBottom() - from.getTop() - from.getBottom()) / 2;
            int major;
            int minor;
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                major = direction == View.FOCUS_LEFT ? -dx : dx;
                minor = Math.abs(dy);
            } else {
                major = direction == View.FOCUS_UP ? -dy : dy;
                minor = Math.abs(dx);
            }
            // Only children strictly ahead count, and ties keep the earlier child. Going right, a
            // child 200 ahead and 50 off the line scores 300. It beats one 120 ahead and 100 off
            // the line, which scores 320.
            if (major > 0 && major + 2 * minor < bestDistance) {
                bestDistance = major + 2 * minor;
                best = child;
            }
        }
        return best;
    }

    public void setExcludePadding(boolean excludePadding) {
        this.excludePadding = excludePadding;
    }

    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    public void setDrawFocusOnTop(boolean drawFocusOnTop) {
        this.drawFocusOnTop = drawFocusOnTop;
    }

    public boolean isDrawFocusOnTop() {
        return drawFocusOnTop;
    }

    /**
     * A resource id of 0 or less removes the highlight.
     */
    public void setFocusHighlightDrawable(int resId) {
        // The layout is redrawn at once, so the new highlight shows without waiting for a
        // selection change.
        highlightDrawable = resId > 0 ? layout.getResources().getDrawable(resId) : null;
        layout.invalidate();
    }

    public void setFocusShadowDrawable(int resId) {
        shadowDrawable = resId > 0 ? layout.getResources().getDrawable(resId) : null;
        layout.invalidate();
    }

    public void setFocusMovingDuration(long duration) {
        // A duration of 0 makes the highlight jump instead of moving and also makes the zoom
        // instant.
        movingDuration = duration;
    }

    public void setFocusScale(float scaleX, float scaleY) {
        // Used only for children that are not IFocusPosScale, and applied at the next zoom.
        focusScaleX = scaleX;
        focusScaleY = scaleY;
    }

    /**
     * Shifts the highlight by the given pixels from the bounds of the selected child.
     */
    public void setOffset(float x, float y) {
        // The offsets are cut to whole pixels when getViewRect applies them.
        offsetX = x;
        offsetY = y;
    }

    public void setShimmerEnable(boolean enable) {
        // The shimmer is started on each later selection. Turning it off leaves a sweep that is
        // already running alone.
        shimmerEnabled = enable;
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        childViewSelectedListener = listener;
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        movingFocusListener = listener;
    }
}
