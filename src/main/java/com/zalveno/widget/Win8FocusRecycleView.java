package com.zalveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.FastRecyclerView;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.utils.EventEnum;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Vertical recycler for TV focus navigation; it tracks the last D-pad or touch direction, restores
 * focus after fast scrolling and posts scroll and edge events on the event bus.
 */
public abstract class Win8FocusRecycleView extends FastRecyclerView implements FastRecyclerView.FastScrollListener, ViewTreeObserver.OnGlobalFocusChangeListener {
    private int screenWidth, screenHeight;

    private GlobalFocusHelp focusHelper;
    protected Win8PositionHelper positionHelper;
    private Win8LayoutManager win8LayoutManager;

    private SmoothScroller smoothScroller;

    private boolean focusWithin = false;
    private boolean focusPending = false;

    protected View lastFocusView = null;

    protected View oldFocusView = null;
    /**
     * Set when focus is moved back to lastFocusView and that view is not focused yet, so the next
     * focus change inside is not recorded as a user move.
     */
    private boolean skipNextFocus = false;

    private boolean listeningFocus = false;

    /**
     * Last movement direction; set to -1 for non-D-pad keys, which makes restoreFocus use
     * findNextFocusInDirection.
     */
    private int direction = View.FOCUS_DOWN;
    private int lastDirection = direction;
    private int scrollDy = 0;
    private boolean pendingScrollExtend = false;

    private OnScrollExtendListener scrollExtendListener;
    /**
     * Makes onReachStart and the work after a fast scroll run once per fast scroll; it is cleared
     * again in onFastScrollStart.
     */
    private boolean extendTriggered = false;

    public abstract static class Win8FocusRecycleViewAdapter extends RecyclerView.Adapter<Win8ViewHolder> {
        protected OnBindViewListener bindListener;

        void setOnBindViewListener(OnBindViewListener listener) {
            this.bindListener = listener;
        }

        public interface OnBindViewListener {
            void onBindView(View view);
        }

    }

    public interface OnScrollExtendListener {
        void onExtend();

        void onExtendReset();
    }

    public Win8FocusRecycleView(Context context) {
        super(context);
        init(context);
    }

    private void initScrollListeners() {
        setFastScrollListener(this);
        addOnScrollListener(new OnScrollListener() {
            boolean dragging = false;
            boolean scrolledSinceIdle = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Focus deferred during scrolling is handed back to the selected view only
                    // once scrolling has settled.
                    case SCROLL_STATE_IDLE: /*手指抬起，并且滑动停止*/
                        if (!isFastScrolling()) {
                            focusHelper.setDrawFocus(true);
                        }
                        if (focusPending) {
                            View selectedView = focusHelper.getSelectedView();
                            if (null != selectedView) {
                                selectedView.requestFocus();
                            }

                            focusPending = false;
                        }
                        EventBus.getDefault().post(EventEnum.EVENT_SCROLL_IDLE);
                        dispatchScrollState(5);
                        // After a drag or fling, the edge is checked once more at rest to catch
                        // scrolls that ended at the top or the bottom.
                        if (dragging) {
                            checkScrollEdge();
                        }
                        dragging = false;
                        scrolledSinceIdle = false;
                        touchMoved = false;
                        break;
                    case SCROLL_STATE_SETTLING: /*手指抬起，但是屏幕还再滚动*/
                        dragging = true;
                        EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);
                        dispatchScrollState(6);
                        break;
                    case SCROLL_STATE_DRAGGING: /*手指在屏幕上*/
                        dragging = true;
                        EventBus.getDefault().post(EventEnum.EVENT_SCROLL_START);
                        dispatchScrollState(6);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The edge is checked only on the first scroll callback after a drag starts, not
                // on every pixel of movement.
                if (dragging && !scrolledSinceIdle) {
                    checkScrollEdge();
                }

                super.onScrolled(recyclerView, dx, dy);
            }

            private void checkScrollEdge() {
                if (isScrollingDown()) {
                    markScrollExtend();
                    EventBus.getDefault().post(EventEnum.EVENT_HIDE_TOP);
                } else if ((direction == FOCUS_UP && touchMoved && isAtTop())) {
                    EventBus.getDefault().post(EventEnum.EVENT_SHOW_TOP);
                }
                scrolledSinceIdle = true;
            }
        });
    }

    private void notifyEdge(View focusView) {
        if (focusView == null) {
            EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE.toString());
            return;
        }

        // A zero width can mean the view has not been laid out yet, so it is measured once more
        // before giving up.
        UIUtils.computeRelativeRect(this, focusView, 0, tmpRect);
        if (tmpRect.width() == 0) {
            UIUtils.computeRelativeRect(this, focusView, 0, tmpRect);
            if (tmpRect.width() <= 0) {
                return;
            }
        }
        notifyEdgeEvent(tmpRect, focusView);
    }

    private boolean shouldKeepFocus() {
        return (direction == FOCUS_UP || direction == FOCUS_DOWN) && isFastScrolling();
    }

    private void notifyEdgeEvent(Rect location, View focusView) {
        EventBus.getDefault().post(EventEnum.EVENT_AWAY_EDGE);
        // The left edge counts as reached when the focused view starts within half its width plus
        // 40 px of the left side.
        if (location.left <= focusView.getWidth() / 2 + 40) {
            EventBus.getDefault().post(EventEnum.EVENT_LEFT_EDGE);
        } else {
            if (location.right < getWidth() - focusView.getWidth() / 2) {
                return;
            }
            EventBus.getDefault().post(EventEnum.EVENT_RIGHT_EDGE);
        }
    }

    private Rect lockRect = new Rect();

    /**
     * Keeps the selected view's width but centres it vertically, so a fast scroll draws focus in
     * the middle of the list.
     */
    private void getLockRect() {
        View selectedView = getSelectView();
        UIUtils.computeRelativeRect(this, selectedView, 0, lockRect);

        if (lockRect.width() > 0) {
            int height = lockRect.height();
            lockRect.top = (this.getHeight() - height) / 2;
            lockRect.bottom = lockRect.top + height;
        }
    }

    /**
     * When a carousel item had focus, focus goes back to the carousel's own last focused child
     * instead.
     */
    private void updateFocusFromCarousel() {
        if (lastFocusView instanceof CarouselItemView) {
            CarouselItemView itemView = (CarouselItemView) lastFocusView;
            View parent = (View) lastFocusView.getParent();
            CarouselView carouselView;
            if (null == parent) {
                carouselView = itemView.getParentView();
            } else {
                carouselView = (CarouselView) parent;
            }

            if (null != carouselView && carouselView.getLastFocusView() != null) {
                lastFocusView = carouselView.getLastFocusView();
            }
        }
    }

    private View findFirstFocusable() {
        if (null != win8LayoutManager) {
            for (int i = 0; i < win8LayoutManager.getChildCount(); i++) {
                View child = win8LayoutManager.getChildAt(i);
                if (null != child && child.isFocusable()) {
                    return child;
                }
            }
        }

        return null;

    }

    /**
     * When the focused view is still visible and inside this list, the next view is searched from
     * it; otherwise the view under the lock rect is used.
     */
    private void restoreFocus() {
        if (!hasFocus()) return;

        View focusedView = getFocusedChild();

        View nextFocus;

        if (isLocalVisible(findDeepFocusedView(focusedView)) && UIUtils.isDescendantOf(this, focusedView) && direction > 0) {
            nextFocus = FocusFinder.getInstance().findNextFocus(this, focusedView, direction);
        } else {
            nextFocus = findNextFocusInDirection(direction);
        }

        if (null != nextFocus) {
            nextFocus.requestFocus();
        }
    }

    /**
     * Walks focused children down to the view that holds focus itself, or null if the chain ends.
     */
    private View findDeepFocusedView(View parent) {
        if (null == parent) return null;
        if (parent.isFocused()) return parent;

        if (parent instanceof ViewGroup) {
            parent = ((ViewGroup) parent).getFocusedChild();
        }

        return findDeepFocusedView(parent);
    }

    private void init(Context context) {
        focusHelper = new GlobalFocusHelp(this);
        positionHelper = new Win8PositionHelper(this);

        win8LayoutManager = new Win8LayoutManager(LinearLayoutManager.VERTICAL, positionHelper);
        win8LayoutManager.setCenterEnabled(true);

        setLayoutManager(win8LayoutManager);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Before focus enters, this view takes focus itself so requestFocus can route it to
        // lastFocusView.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        initScrollListeners();
        registerFocusListener();
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 返回滑动一个pixel需要多少毫秒
                return 0.1f / displayMetrics.densityDpi;
            }

            // 垂直方向与目标item的对齐方式
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

    @Override
    public void scrollToPosition(int position) {
        if (getLayoutManager() != null) {
            smoothScroller.setTargetPosition(position);
            getLayoutManager().startSmoothScroll(smoothScroller);
        } else {
            super.scrollToPosition(position);
        }
    }

    public boolean isAtTop() {
        return getScrolledDistance() == 0 && direction == FOCUS_UP;
    }

    @Override
    public void smoothScrollBy(int dx, int dy) {
        super.smoothScrollBy(dx, dy);
        scrollDy = dy;
        // An upward scroll that ended at the top fires onExtend once if markScrollExtend armed it
        // while scrolling down.
        if (pendingScrollExtend && direction == FOCUS_UP && dy == 0) {
            if (null != scrollExtendListener) {
                scrollExtendListener.onExtend();
                pendingScrollExtend = false;
            }
        }
    }

    protected boolean isViewFullyVisible(View view) {
        boolean ret = false;
        if (view != null) {
            Rect boundRect = new Rect();
            ret = view.getGlobalVisibleRect(boundRect);
            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();

            float scaledX = view.getScaleX();
            float scaledY = view.getScaleY();

            // Scaled views are treated as fully visible whenever any part shows, since scaling
            // grows their visible rectangle past their measured size.
            if (scaledX > 1f || scaledY > 1f) {
                return ret;
            }

            // This only fails when both sides of the visible rectangle are larger than the
            // measured size; a clipped view still returns true here.
            if (ret && boundRect.width() > viewWidth && boundRect.height() > viewHeight) {
                ret = false;
            }
        }
        return ret;


    }

    protected boolean isLocalVisible(View view) {
        if (view != null) {
            Rect boundRect = new Rect();
            return view.getLocalVisibleRect(boundRect);
        }

        return false;
    }

    public abstract void onViewBound(View view);

    protected void onReachStart() {
        focusHelper.setDrawFocus(true);
        if (null != scrollExtendListener) {
            scrollExtendListener.onExtend();
        }
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        restoreFocus();
    }

    public abstract void dispatchScrollState(int state);

    protected void unregisterFocusListener() {
        if (!listeningFocus) return;

        listeningFocus = false;
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    public void setFocusOffset(float xOffset, float yOffset) {
        focusHelper.setOffset(xOffset, yOffset);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Focus search from outside sees only this view, so entry always goes through requestFocus
        // below.
        if (!hasFocus() && isFocusable()) {
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    public void onFastScrollReachedEnd() {
        focusHelper.setDrawFocus(true);
        restoreFocus();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean result = super.canScrollVertically(direction);

        // When the default check says it can't scroll, item positions decide instead, so a partly
        // hidden last item still counts as scrollable.
        if (!result) {
            if (this.direction == FOCUS_DOWN) {
                int lastVisible = win8LayoutManager.findLastVisibleItemPosition();
                if (lastVisible == RecyclerView.NO_POSITION) {
                    lastVisible = win8LayoutManager.findLastVisibleItemPosition();
                }
                View lastView = win8LayoutManager.findViewByPosition(lastVisible);
                result = lastVisible < getItemCount() - 1 || (lastView != null && !isViewFullyVisible(lastView));
            } else if (this.direction == FOCUS_UP) {
                int firstVisible = win8LayoutManager.findFirstVisibleItemPosition();
                result = firstVisible > 0 || getScrolledDistance() != 0;
                // Reaching the top while moving up fires onReachStart once per fast scroll.
                if (!result && !extendTriggered) {
                    onReachStart();
                    extendTriggered = true;
                }
            }
        }

        return result;
    }

    private boolean shouldDispatchDraw = true;
    private boolean touchMoved = false;
    private float touchStartY = -1.0f;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (shouldDispatchDraw) {
            super.dispatchDraw(canvas);
            // The focus highlight is drawn after the children so it sits above them.
            focusWithin = hasFocus() || isFocused();

            if (focusWithin) {
                focusHelper.drawFocus(canvas);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastDirection = direction;
            switch (event.getKeyCode()) {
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
                    direction = -1;
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocus = super.focusSearch(focused, direction);

        if (UIUtils.isDescendantOf(this, nextFocus)) {
            lastFocusView = nextFocus;
        } else if (direction == FOCUS_UP && !isAtTop() && UIUtils.isDescendantOf(this, focused)) {
            lastFocusView = focused;
            return focused;
        }

        return nextFocus;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    public int getFirstVisiblePosition() {
        return win8LayoutManager != null ? win8LayoutManager.findFirstVisibleItemPosition() : -1;
    }

    public GlobalFocusHelp getFocusHelper() {
        return focusHelper;
    }

    protected int getFocusPosition() {
        View focusedView = win8LayoutManager.getFocusedChild();

        if (null != focusedView) {
            return getChildAdapterPosition(focusedView);
        }

        return RecyclerView.NO_POSITION;
    }

    public int getItemCount() {
        return (getAdapter() != null) ? getAdapter().getItemCount() : 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return win8LayoutManager != null ? win8LayoutManager.findLastVisibleItemPosition() : -1;
    }

    public int getScrolledDistance() {
        return win8LayoutManager.getVerticalScrollOffset(this);
    }

    public View getSelectView() {
        return focusHelper.getSelectedView();
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    @Override
    public void onFastScrollStart(int position) {
        extendTriggered = false;
        // Image loads are paused during a fast scroll and resumed when it stops.
        GlideApp.with(this).pauseAllRequests();
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        getLockRect();
        // During a fast scroll the highlight stays fixed at the lock rect and no child is
        // selected.
        focusHelper.setDrawFocusWithLockedRect(false, lockRect);
        focusHelper.setSelectedView(null);
        if (null != scrollExtendListener) {
            scrollExtendListener.onExtendReset();
        }

    }

    @Override
    public void onFastScrollStopped(int position) {
        focusHelper.setDrawFocus(true);
        try {
            GlideApp.with(this).resumeRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extendTriggered) {
            return;
        }
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        restoreFocus();
        extendTriggered = true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            // Remembers the child under the lock rect in the last direction, so focus comes back
            // near where it left.
            lastFocusView = findNextFocusInDirection(lastDirection);
            if (isFastScrolling()) {
                endFastScrolling();
            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        Log.debug("Win8FocusRecycleView", "onGlobalFocusChanged.." + toString());
        boolean inThisView = UIUtils.isDescendantOf(this, newFocus);
        // While this view holds focus itself, or a vertical fast scroll runs, focus moving outside
        // is treated as staying inside.
        if (!inThisView && (isFocused() || shouldKeepFocus())) {
            newFocus = null;
            inThisView = true;
        }
        boolean oldFocusInThis = false;
        // While focus is inside, the helper's selected view is the true old focus, not the
        // framework's old view.
        if (focusWithin) {
            oldFocusInThis = true;
            oldFocus = focusHelper.getSelectedView();
        } else {
            oldFocusInThis = UIUtils.isDescendantOf(this, oldFocus);
        }
        if (inThisView) {
            Log.debug("Win8FocusRecycleView", "onGlobalFocusChanged..new focus in...");
            if (oldFocusInThis) {
                Log.debug("Win8FocusRecycleView", "onGlobalFocusChanged..old focus in...");
                //moved in this
                if (!skipNextFocus) {
                    oldFocusView = oldFocus;
                    focusHelper.setSelectedView(newFocus);
                    notifyEdge(newFocus);
                } else {
                    skipNextFocus = false;
                }
            } else if (lastFocusView != null && UIUtils.isContainedIn(this, lastFocusView)) {
                updateFocusFromCarousel();
                focusHelper.setSelectedView(lastFocusView, true);
                invalidate();

                if (!lastFocusView.isFocused()) {
                    skipNextFocus = true;
                }
            } else {
                focusHelper.setSelectedView(newFocus);
            }

            focusWithin = true;
        } else if (focusWithin) {
            Log.debug("Win8FocusRecycleView", "onGlobalFocusChanged..new focus out of this view");
            if (oldFocusInThis) {
                Log.debug("Win8FocusRecycleView", "onGlobalFocusChanged..new focus out of this view, old focus in");
                lastFocusView = oldFocus;

                if (isFastScrolling()) {
                    lastFocusView = findNextFocusInDirection(lastDirection);
                    endFastScrolling();
                }

                // The left child is reset to unselected and normal scale so it doesn't keep its
                // focused look.
                if (lastFocusView != null) {
                    lastFocusView.setSelected(false);
                    lastFocusView.setScaleX(1.0f);
                    lastFocusView.setScaleY(1.0f);
                    postInvalidate();
                }
            }

            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            focusWithin = false;
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (direction == FOCUS_DOWN || direction == FOCUS_UP) {
            // Vertical entry always returns to the last focused child when it is not GONE.
            if (lastFocusView != null && lastFocusView.getVisibility() != GONE) {
                lastFocusView.requestFocus();
                return true;
            }
        }

        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (touchStartY == -1.0f) {
            touchStartY = e.getRawY();
        }
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // do nothing
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving down means content scrolls up, so this is recorded as FOCUS_UP.
                direction = e.getRawY() > touchStartY ? FOCUS_UP : FOCUS_DOWN;
                touchStartY = e.getRawY();
                touchMoved = true;
                break;
            default:
                // Up, cancel and other actions reset the start point; the next event sets it
                // again.
                touchStartY = -1.0f;
                break;
        }
        return super.onTouchEvent(e);
    }

    protected void registerFocusListener() {
        if (listeningFocus) return;

        listeningFocus = true;
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    public boolean isScrollingDown() {
        if (this.direction != FOCUS_DOWN) {
            return false;
        }

        boolean result = getScrolledDistance() > 0 || scrollDy > 0;

        return result;
    }

    @Override
    public boolean requestFocus(int i, Rect rect) {
        if (!hasFocus()) {
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            focusHelper.setDrawFocus(true);
            // When the remembered child is not in this list any more, focus falls back to the
            // first focusable child laid out.
            if (lastFocusView == null || !UIUtils.isDescendantOf(this, lastFocusView)) {
                lastFocusView = findFirstFocusable();
            }

            if (null != lastFocusView) {
                updateFocusFromCarousel();
                lastFocusView.requestFocus();
                return true;
            }
        }

        return super.requestFocus(i, rect);
    }

    public void markScrollExtend() {
        if (scrollDy > 0 && getScrolledDistance() == 0) {
            pendingScrollExtend = true;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        ((Win8FocusRecycleViewAdapter) adapter).setOnBindViewListener(this::onViewBound);
        super.setAdapter(adapter);
    }

    public void setExcludePadding(boolean flag) {
        focusHelper.setExcludePadding(flag);
    }

    public void setFocusHighlightDrawable(int resId) {
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setKeepFocus(boolean flag) {
        focusHelper.setKeepFocus(flag);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        focusHelper.setOnChildViewSelectedListener(listener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        focusHelper.setOnMovingFocusListener(listener);
    }

    public void setOnScrollExtendListener(OnScrollExtendListener listener) {
        scrollExtendListener = listener;
    }

    public void setPendingLayout(boolean flag) {
        win8LayoutManager.setLayoutPaused(flag);
    }

    public void setRelayout(boolean flag) {
        win8LayoutManager.setForceLayout(flag);
    }

    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }


    public void setShimmerEnable(boolean flag) {
        focusHelper.setShimmerEnable(flag);
    }

    public void setShouldDispatchDraw(boolean shouldDispatchDraw) {
        this.shouldDispatchDraw = shouldDispatchDraw;
    }

    /**
     * Depth-first search for the first visible focusable view; a focusable parent is returned as
     * is.
     */
    public View findFocusableChild(ViewGroup parent) {
        if (parent.getVisibility() != VISIBLE) return null;
        if (parent.isFocusable()) return parent;

        View result = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;

            if (child.isFocusable()) {
                result = child;
                break;
            } else if (child instanceof ViewGroup) {
                result = findFocusableChild((ViewGroup) child);
                if (null != result) {
                    break;
                }
            }
        }
        return result;
    }

    protected View resolveFocusView(View child) {
        if (null == child) return null;
        View view = null;
        if (!child.isFocusable()) {
            if (child instanceof IFocusPos) {
                view = ((IFocusPos) child).getFocusPosView();
            } else if (child instanceof ViewGroup) {
                view = findFocusableChild((ViewGroup) child);
            }
        } else {
            view = child;
        }

        return view;
    }

    public View findNextFocusInDirection(int direction) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || getLayoutManager() == null) {
            return null;
        }

        int lastPos = getLastVisiblePosition();

        // Gives up when the layout still shows positions past the adapter's end, such as right
        // after items were removed.
        if (lastPos > getAdapter().getItemCount() - 1) {
            return null;
        }

        View focusView = null;
        View child = null;

        int start = getFirstVisiblePosition(), end = getLastVisiblePosition();
        boolean usingLm = true;

        // Without layout manager positions, the children are scanned by index.
        if (start < 0 || end < 0) {
            usingLm = false;
            start = 0;
            end = getChildCount() - 1;
        }

        if (direction == FOCUS_UP) {
            // The last position is excluded, so with a single item the loop doesn't run and null
            // is returned.
            for (int i = start; i < end; i++) {
                if (usingLm) {
                    child = win8LayoutManager.findViewByPosition(i);
                } else {
                    child = getChildAt(i);
                }
                UIUtils.computeRelativeRect(this, child, 0, childRect);
                focusView = resolveFocusView(child);
                // Without a usable lock rect, the first child scanned is taken; otherwise the
                // first one overlapping the lock rect. intersect also changes childRect.
                if (lockRect != null && lockRect.width() != 0 && childRect.width() != 0) {
                    if (focusView != null && childRect.intersect(lockRect)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        } else if (direction == FOCUS_DOWN) {
            for (int i = end; i > start; i--) {
                if (usingLm) {
                    child = win8LayoutManager.findViewByPosition(i);
                } else {
                    child = getChildAt(i);
                }
                UIUtils.computeRelativeRect(this, child, 0, childRect);
                focusView = resolveFocusView(child);
                if (lockRect != null && lockRect.width() != 0 && childRect.width() != 0) {
                    if (focusView != null && childRect.intersect(lockRect)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        return focusView;
    }

    private Rect tmpRect = new Rect();
    private Rect childRect = new Rect();
}
