/*
 * Hosts a vertical list of item views built from a RecyclerView-style adapter inside a ScrollView,
 * and manages D-pad focus for it. A GlobalFocusHelp tracks the selected child and draws the focus
 * highlight over the content, while a window-wide focus listener remembers the last focused item
 * when focus leaves and restores it when focus comes back. The ScrollView's internal scroller is
 * swapped by reflection for one that overshoots each scroll by scrollExtra. Scroll start and idle
 * are detected by polling scrollY through a Handler, which posts EventBus events, notifies the
 * listener and pauses or resumes Glide, and key handling posts edge events when focus would leave
 * the list.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public abstract class Win8FocusScrollView extends ScrollView implements
        ViewTreeObserver.OnGlobalFocusChangeListener, OnChildViewSelectedListener {

    /**
     * Sole direct child of this ScrollView; every adapter item view is added here, never to the
     * ScrollView itself.
     */
    private ScrollLinearLayout contentLayout;
    private GlobalFocusHelp focusHelper;
    private Win8FocusRecycleView.Win8FocusRecycleViewAdapter adapter;

    /**
     * Holds the OverScroller that initScroller injects into ScrollView; stays null if the
     * reflection fails.
     */
    private ScrollerEx scroller;

    /**
     * True while focus is inside this view; dispatchDraw refreshes it from hasFocus() every frame
     * and onGlobalFocusChanged sets it on each transition.
     */
    private boolean hasFocusInside = false;
    //上一次失去焦点的view,作为切换过来后获取焦点的view
    private View lastFocusView = null;
    /**
     * Set when lastFocusView is refocused after a delay, so the next in-view focus change skips
     * one setSelectedView call because the selection was already set.
     */
    private boolean focusPending = false;

    /**
     * scrollY seen at the previous idle check; the Handler compares it with the current value to
     * decide whether scrolling is still moving.
     */
    private int lastScrollY;
    /**
     * Re-armed by every D-pad key so onGlobalFocusChanged posts edge events at most once per key
     * press.
     */
    private boolean needsMetroFocus = true ;
    /**
     * Last CarouselView added by the adapter observer; FOCUS_FORWARD requests go to it when there
     * is no remembered focus.
     */
    private CarouselView lastCarousel;

    /**
     * Overwritten in initView by the pixel size of the 70dp dimension.
     */
    private int scrollExtra = 30;
    private OnScrollListener scrollListener;
    /**
     * True from the first detected movement until message 11 clears it, 300 ms after idle; while
     * set, onScrollChanged does not start a new check.
     */
    private boolean scrolling = false;
    // 10: 检查滚动是否停止; 11: 清除滚动状态
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Example: scrollY moves 0 to 120, onScrollChanged sends 10, 0 != 120 so scrolling
                // starts and 10 repeats every 300 ms; once two checks both read 120 the idle
                // branch runs and stops rescheduling.
                case 10: {
                    int scrollY = getScrollY();
                    if (lastScrollY == scrollY) {
                        if(scrolling) {
                            Log.d("Win8FocusScrollView", "scroll stop...");
                            EventBus.getDefault().post(
                                    EventEnum.EVENT_SCROLL_IDLE);
                            if(scrollListener != null) {
                                scrollListener.onScrollIdle();
                            }
                            onScrollStateChanged(5);
                            // scrolling stays true for 300 more ms, so scroll changes in that
                            // window do not trigger a new start.
                            scrollHandler.sendEmptyMessageDelayed(11,300);
                            GlideApp.with(getContext()).resumeRequests();
                        }
                    } else {
                        if(!scrolling) {
                            Log.d("Win8FocusScrollView", "scroll start...");
                            EventBus.getDefault().post(
                                    EventEnum.EVENT_SCROLL_START);
                            if(scrollListener != null) {
                                scrollListener.onScrollStart();
                            }
                            scrolling = true;
                            onScrollStateChanged(6);
                            // Image loading is paused during scrolling on every channel except
                            // CHANNEL_SKYWORTH; the idle branch resumes it on all channels.
                            switch (Config.getInstance().getChannel()) {
                                case CHANNEL_SKYWORTH:
                                    break;
                                default:
                                    GlideApp.with(getContext()).pauseRequests();
                                    break;
                            }
                        }
                        scrollHandler.sendEmptyMessageDelayed(10, 300);
                    }
                    Log.d("Win8FocusScrollView", "scroll stop..." + lastScrollY + " " + scrollY);
                    // Read again instead of reusing scrollY, so the next comparison uses the
                    // position at the end of this check.
                    lastScrollY = getScrollY();
                    break;
                }
                case 11: {
                    scrolling = false;
                }
            }

        }
    };

    public Win8FocusScrollView(Context context,
                               @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Replaces a remembered carousel item with the item the carousel itself last focused. When the
     * item has been detached, its parent is null and the carousel is taken from getParentView();
     * lastFocusView is kept if the carousel has no last focus.
     */
    private void resolveLastFocusView() {
        if (lastFocusView instanceof CarouselItemView) {
            CarouselItemView item = (CarouselItemView) lastFocusView;
            View parent = (View) lastFocusView.getParent();
            CarouselView carouselView = null;
            if(parent == null) {
                carouselView = item.getParentView();
            } else {
                carouselView = (CarouselView) parent;
            }
            if (carouselView != null) {
                if (carouselView.getLastFocusView() != null) {
                    lastFocusView = carouselView.getLastFocusView();
                }
            }
        }
    }


    private void initView() {
        // Pixel value of the 70dp dimension, added to or subtracted from every programmatic scroll
        // by Win8Scroller.
        scrollExtra = getResources().getDimensionPixelSize(R.dimen.d_70dp) ;
        setVerticalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setSmoothScrollingEnabled(true);
        initScroller();
        ensureContentLayout();
        focusHelper = new GlobalFocusHelp(this);
        focusHelper.setOnChildViewSelectedListener(this);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The container never takes focus itself; FOCUS_AFTER_DESCENDANTS hands focus to its
        // children, and the listener below sees focus changes anywhere in the window.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    // 通过反射把ScrollView的mScroller替换为Win8Scroller
    private void initScroller() {
        // On any reflection failure the stack trace is printed and ScrollView keeps its default
        // scroller, so scrolls lose the extra overshoot.
        try {
            Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new ScrollerEx() {
                private OverScroller overScroller = null;
                @Override
                public Object getScroller() {
                    return overScroller;
                }

                @Override
                public void createScroller(Context context, Interpolator interpolator) {
                    overScroller = new Win8Scroller(context, interpolator);
                }
            };
            Interpolator interpolator = new LinearInterpolator();
            // createScroller must run before getScroller, which returns null until then.
            scroller.createScroller(getContext(), interpolator);
            scrollerField.set(this, scroller.getScroller());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name, this only posts horizontal edge events. The rect is first measured
     * relative to this view; if that yields null, it is measured relative to the view's parent,
     * and no event is posted when both are null.
     */
    private void scrollToFocusedView(View newView) {

        Rect newRect = UIUtils.getInsetRect(this, newView, 0);
        if (newRect == null) {
            View metroPageLayout = (View) newView.getParent();
            Rect rect = UIUtils.getInsetRect(metroPageLayout, newView, 0);
            if (rect != null) {
                postEdgeEvent(rect, newView);
            }
        } else {
            postEdgeEvent(newRect, newView);
        }


    }


    /**
     * Delayed by 10 ms from onGlobalFocusChanged so the request runs after the current focus
     * change has finished dispatching.
     */
    private void requestViewFocus() {
        lastFocusView.requestFocus();
    }

    /**
     * 如果是轮播图里的item,则改为让轮播图当前的item获取焦点
     */
    private void focusChildView(View newView) {
        if (newView instanceof CarouselItemView) {
            ViewGroup carouselView = (ViewGroup) newView.getParent();
            if (carouselView != null) {
                newView = ((CarouselView) carouselView).getCurrentItemView();
                focusHelper.setSelectedView(newView);
            } else {
                return;
            }

        }
        newView.requestFocus();
    }

    private void postEdgeEvent(Rect newRect, View newView) {
        EventBus.getDefault().post(
                EventEnum.EVENT_AWAY_EDGE);
        // Example: view width 300 and rect.left 150 gives 150 <= 190, so LEFT_EDGE; with this
        // width 1920, a rect.right of 1800 is not below 1770, so RIGHT_EDGE. EVENT_AWAY_EDGE is
        // always posted first.
        if (newRect.left <= newView.getWidth() / 2 + 40) {
            EventBus.getDefault().post(
                    EventEnum.EVENT_LEFT_EDGE);
        } else if (newRect.right < this.getWidth() - newView.getWidth() / 2) {
        } else {
            EventBus.getDefault().post(
                    EventEnum.EVENT_RIGHT_EDGE);
        }
    }

    /**
     * Keeps the OverScroller behind an Object getter so initScroller can create it and then hand
     * it to the reflected field.
     */
    private interface ScrollerEx {

        Object getScroller();

        void createScroller(Context context, Interpolator interpolator);

    }

    @Override
    public void onChildViewSelected(View child, boolean hasFocus) {
        if (child == null) return;
        Log.d("", "selected:" + hasFocus + " top:" + child.getTop()
                + " scrolly:" + getScrollY());
        Log.d("", "selected:" + hasFocus + " bottom:" + child.getBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Refreshed after the children are drawn; the highlight is drawn on top of the content
        // only while focus is inside.
        hasFocusInside = hasFocus();
        if (hasFocus()) {
            focusHelper.drawFocus(canvas);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events go through onKeyDown first, so its edge handling runs before
        // ScrollView's own arrow-key scrolling; anything it returns false for takes the normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && onKeyDown(event.getKeyCode(), event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public Win8FocusRecycleView.Win8FocusRecycleViewAdapter getAdapter() {
        return adapter;
    }

    public GlobalFocusHelp getFocusHelper() {
        return focusHelper;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, final View newFocus) {
        Log.d("Win8FocusScrollView","onGlobalFocusChanged..");
        // hasFocusInside still reflects the state before this change, so when it is true the
        // helper's selected view stands in for oldFocus.
        boolean newFocusIn = UIUtils.isDescendantOf(this, newFocus);
        boolean oldFocusIn = hasFocusInside;
        if (oldFocusIn) {
            oldFocus = focusHelper.getSelectedView();
        } else {
            oldFocusIn = UIUtils.isDescendantOf(this, oldFocus);
        }
        if (!newFocusIn) {
            if (hasFocusInside) {
                Log.d("Win8FocusScrollView","onGlobalFocusChanged..new focus out of this view");
                if (oldFocusIn) {
                    Log.d("Win8FocusScrollView","onGlobalFocusChanged..new focus out of this view, old focus in");
                    // Remembered so that focus re-entering later, through this listener or
                    // requestFocus, returns to this item.
                    lastFocusView = oldFocus;
                }
                hasFocusInside = false;

            }
        } else {
            Log.d("Win8FocusScrollView","onGlobalFocusChanged..new focus in...");
            if (!oldFocusIn) {
                focusHelper.setDrawFocus(true);
                if (lastFocusView != null) {
                    resolveLastFocusView();
                    // The highlight moves to the remembered view immediately, while the actual
                    // focus request follows 10 ms later with focusPending set.
                    focusHelper.setSelectedView(lastFocusView, true);
                    invalidate();
                    if (!lastFocusView.isFocused()) {
                        focusPending = true;
                        postDelayed(() -> requestViewFocus(), 10);
                    }
                } else {
                    if (!hasFocusInside) {
                        ViewGroup parent = (ViewGroup) (newFocus).getParent();
                        View focusView = newFocus;
                        // On entry with nothing remembered, if the new focus belongs to the page
                        // item at position 0, the first child with something focusable is chosen
                        // instead.
                        if (parent instanceof IWin8PageItem) {
                            int position = ((IWin8PageItem) parent).getItemPosition();
                            if (position == 0) {
                                for (int i = 0; i < parent.getChildCount(); i++) {
                                    View child = parent.getChildAt(i);
                                    if (child.hasFocusable()) {
                                        focusView = child;
                                        break;
                                    }
                                }
                            }
                        }
                        final View firstChild = focusView;
                        focusHelper.setSelectedView(firstChild);
                        postDelayed(() -> focusChildView(firstChild), 10);
                    } else {
                        if (!(newFocus instanceof CarouselItemView)) {
                            focusHelper.setSelectedView(newFocus);
                        }
                    }
                }
            } else {
                Log.d("Win8FocusScrollView","onGlobalFocusChanged..old focus in...");
                if (!(newFocus instanceof CarouselItemView)) {
                    focusHelper.setDrawFocus(true);
                }
                // Consumes the flag from the delayed restore, leaving the selection set at
                // re-entry untouched for this one change.
                if (focusPending) {
                    focusPending = false;
                } else {
                    focusHelper.setSelectedView(newFocus);
                }
            }
            hasFocusInside = true;
        }
        // The parent's class must be exactly MetroPageLayout; subclasses do not match.
        if (needsMetroFocus && newFocus != null && newFocus.getParent().getClass() == MetroPageLayout.class) {
            scrollToFocusedView(newFocus);
            needsMetroFocus = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                View focusedView = focusHelper.getSelectedView();
                // Any of the four D-pad keys re-arms the one-shot edge check in
                // onGlobalFocusChanged.
                needsMetroFocus = true;
                if (focusedView == null) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        Log.d("Win8FocusScrollView","checkFocusView...onkey up 1111");
                        View upView = focusedView
                                .focusSearch(View.FOCUS_UP);
                        if (upView != null) {
                            View nextUpView = upView.focusSearch(View.FOCUS_UP);
                            // The move is handled here only when upView is inside and no further
                            // up target is inside this view; otherwise TOP_EDGE is posted when
                            // upView is outside, and ScrollView's default handling runs.
                            if ((nextUpView != null && UIUtils.isDescendantOf(this, nextUpView))
                                    || !UIUtils.isContainedIn(this, upView)) {
                                if (!UIUtils.isDescendantOf(this, upView)) {
                                    EventBus.getDefault().post(
                                            EventEnum.EVENT_TOP_EDGE);
                                }
                            } else {
                                focusHelper.setSelectedView(upView);
                                upView.requestFocus();
                                // Consuming the key keeps ScrollView from also scrolling for this
                                // press.
                                return true;
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        View downView = focusedView.focusSearch(View.FOCUS_DOWN);
                        // DOWN never consumes the key; it only signals BOTTOM_EDGE when the next
                        // target is missing or outside this view.
                        if (!UIUtils.isDescendantOf(this, downView) || downView == null) {
                            EventBus.getDefault().post(
                                    EventEnum.EVENT_BOTTOM_EDGE);
                        }
                        break;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
        // Only the first change of a scroll run starts polling; removeMessages avoids stacking a
        // second check chain on top of a pending one.
        if(!scrolling) {
            scrollHandler.removeMessages(10);
            scrollHandler.sendEmptyMessage(10);
        }
    }

    @Override
    public boolean requestFocus(int direction,
                                Rect previouslyFocusedRect) {
        // Returns true with no action when focus is already inside, and also after asking
        // lastFocusView for focus, whether or not that request succeeds.
        if (hasFocusInside) {
            return true;
        }
        if (lastFocusView != null) {
            if (!lastFocusView.isFocused()) {
                resolveLastFocusView();
                lastFocusView.requestFocus();
            }
            return true;
        } else {
            // 向前移入焦点时交给最后添加的轮播图
            if (View.FOCUS_FORWARD == direction && lastCarousel != null) {
                return lastCarousel.requestFocus(direction, previouslyFocusedRect);
            } else {
                return super.requestFocus(direction, previouslyFocusedRect);
            }
        }
    }

    public void setAdapter(Win8FocusRecycleView.Win8FocusRecycleViewAdapter adapter) {
        this.adapter = adapter;
        // Item views are created and bound all at once when the observer fires, and replace
        // the existing children. Each non-carousel item gets a 20dp bottom margin, while carousels
        // are added with default params. lastCarousel ends up as the last carousel added.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                contentLayout.removeAllViews();
                lastCarousel = null;
                for (int i = 0; i < Win8FocusScrollView.this.adapter
                        .getItemCount(); i++) {
                    int viewType = Win8FocusScrollView.this.adapter.getItemViewType(i);
                    Win8ViewHolder holder = Win8FocusScrollView.this.adapter
                            .createViewHolder(contentLayout, viewType);
                    Win8FocusScrollView.this.adapter.bindViewHolder(holder, i);
                    int margin = getResources().getDimensionPixelSize(
                            R.dimen.d_20dp);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = margin;
                    if (holder.itemView instanceof CarouselView) {
                        contentLayout.addView(holder.itemView);
                        lastCarousel = (CarouselView) holder.itemView;
                    } else {
                        contentLayout.addView(holder.itemView, params);
                    }

                    // Called after addView, so the subclass receives a view already attached to
                    // contentLayout.
                    onItemViewAttached(holder.itemView);

                }

            }
        });

    }

    public void setExcludePadding(boolean exclude) {
        focusHelper.setExcludePadding(exclude);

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

    @Override
    public void setNextFocusUpId(int nextFocusUpId) {
        // The next-focus-up id is applied to the content layout instead of this view, and is
        // ignored if the layout does not exist yet.
        if (contentLayout != null) {
            contentLayout.setNextFocusUpId(nextFocusUpId);
        }
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener l) {
        focusHelper.setOnChildViewSelectedListener(l);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }

    public abstract void onScrollStateChanged(int state);

    public abstract void onItemViewAttached(View v);

    /**
     * The null check keeps the layout from being added twice, since ScrollView accepts only one
     * direct child.
     */
    protected void ensureContentLayout() {
        if (contentLayout == null) {
            contentLayout = new ScrollLinearLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(contentLayout, params);
        }
    }

    public class ScrollLinearLayout extends LinearLayout {

        public ScrollLinearLayout(Context context) {
            super(context);
            configure();
        }

        private void configure() {
            setClipToPadding(false);
            setOrientation(LinearLayout.VERTICAL);
            // Enabling the custom order makes the layout call getChildDrawingOrder, which is
            // delegated to the focus helper.
            setChildrenDrawingOrderEnabled(true);
        }

        @Override
        protected int getChildDrawingOrder(int childCount, int i) {
            return focusHelper.getChildDrawingOrder(childCount, i);
        }
    }

    class Win8Scroller extends OverScroller {

        public Win8Scroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        // 沿滚动方向额外多滚动scrollExtra
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: with scrollExtra 105, a dy of 200 becomes 305 and a dy of -200 becomes
            // -305; a dy of 0 is treated as upward and becomes -105.
            if (dy > 0) {
                super.startScroll(startX, startY, dx, dy
                        + scrollExtra, duration);
            } else {
                super.startScroll(startX, startY, dx, dy
                        - scrollExtra, duration);
            }

        }

    }

    /**
     * Fed by the Handler's start and idle detection and by every onScrollChanged call.
     */
    public interface OnScrollListener {
        void onScrollStart() ;
        void onScrollIdle();
        void onScrolled(int scrollX, int scrollY, int oldScrollX,
                        int oldScrollY);
    }
}
