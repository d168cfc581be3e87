/*
 * Vertical channel list for remote-key navigation that keeps one child marked as selected and
 * routes focus entering the list to that child. Focus first lands on the list itself
 * (FOCUS_BEFORE_DESCENDANTS). onFocusChanged, requestFocus and onRequestFocusInDescendants then
 * pass it to selectedView or to the first focusable child. Listeners added to children as they
 * attach update selectedView and selectedPosition and report to the item listener. selectedView,
 * focusBlocked, keepFocus and manualSelect are shared by all these paths, and onGlobalFocusChanged
 * resets them when focus leaves the list. Up and down are locked so focusSearch can report list
 * edges, and fast-scroll callbacks hold back child focus until scrolling stops.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.qdguanghan.adapter.LiveChannelRecyclerAdapter;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.FastRecyclerView;
import com.zalveno.widget.MiddleLinearLayoutManager;

import java.util.ArrayList;

/**
 * 直播频道recycler列表.
 */
public class LiveChannelRecyclerView extends FastRecyclerView implements View.OnFocusChangeListener,
        View.OnClickListener, ViewTreeObserver.OnGlobalFocusChangeListener, FastRecyclerView.FastScrollListener {

    /**
     * Bit flags combined into lockDirection; directionToFlag maps View focus directions onto them,
     * e.g. FLAG_UP | FLAG_DOWN = 12 locks vertical moves.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_LEFT = 1;
    private static final int FLAG_RIGHT = 2;
    private static final int FLAG_UP = 4;
    private static final int FLAG_DOWN = 8;

    private OnItemListener itemListener;//条目监听
    private OnVisibilityListener visibilityListener;
    private LiveChannelRecyclerAdapter adapter;
    private IPlayController playController;
    private MiddleLinearLayoutManager middleLayoutManager;

    /**
     * Zero means no direction is locked, and isDirectionLocked then returns false for every
     * direction.
     */
    private int lockDirection = 0; //锁定的方向，为0时不锁定
    private boolean keepFocus = false; //只要不失去焦点则一直保持选中，否则选中项只有在获取焦点时是选中的
    /**
     * Set and cleared only by onGlobalFocusChanged, so the leave-list reset runs once per exit
     * rather than on every focus change outside the list.
     */
    private boolean focusWithin = false; //焦点在该ListView中时的标记
    private boolean manualSelect = false;// 使用手动设置选中标志，注意在选中View基础上，选中标志需手工设置
    private boolean edgeToNext = true; // 默认为true设置,边缘可到达下一个列表
    /**
     * Set by blockDescendantFocus and cleared by selectAndFocusPosition; while set,
     * onFocusChanged, requestFocus and onRequestFocusInDescendants do not pick or mark a child
     * themselves.
     */
    private boolean focusBlocked = false; // 为true时不自动选中并聚焦子项，由selectAndFocusPosition复位
    private View selectedView;
    /**
     * Adapter position of the last child to gain focus; resetSelection sets it back to
     * NO_POSITION, and focusSearch compares it against the item range.
     */
    private int selectedPosition = -1;//当前选中的位置
    /**
     * FOCUS_UP or FOCUS_DOWN from the latest up/down key press, otherwise -1; focusVisibleChild
     * treats any value above zero as a usable direction.
     */
    private int lastKeyDirection = -1; // 上一个按下的方向键
    private String logTag = "LiveChannelRecyclerView";//log标识

    public LiveChannelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化.
     */
    private void init() {
        // Needed so getChildDrawingOrder is consulted and the selected child can be drawn in a
        // chosen order.
        setChildrenDrawingOrderEnabled(true);
        setFocusEnable(true);
        setHasFixedSize(true);
        // 锁定上下方向
        setLockDirection(FLAG_UP | FLAG_DOWN);
        // 列表先于子控件获得焦点
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        // Lets the list see focus moving anywhere in the window, not only among its own children,
        // so it can tell when focus has left.
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        //设置item间距
        final int spacing = getResources().getDimensionPixelSize(R.dimen.d_5dp);
        // Each item gets spacing above and below, so two neighbouring items end up 2 × spacing
        // apart.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State st) {
                super.getItemOffsets(outRect, view, parent, st);
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
        });

        // Kept in a field because focusVisibleChild and setSelectPosition look up views through it
        // directly.
        middleLayoutManager = new MiddleLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        setLayoutManager(middleLayoutManager);
        setFastScrollListener(this);

    }

    /**
     * 延时获取焦点并选中指定位置.
     *
     * @param position 位置
     * @param focus    是否获取焦点
     */
    private void postFocusPosition(final int position, final boolean focus) {
        // The 20 ms delay gives a scroll or layout that was just requested time to attach the
        // target view before it is looked up.
        postDelayed(() -> selectAndFocusPosition(position, focus), 20);
    }

    /**
     * 获取第一个可获取焦点的子控件.
     *
     * @return 子控件
     */
    private View findFirstFocusableChild() {
        // Walks children in layout-manager order and returns the first focusable one, or null when
        // none is attached or none can take focus.
        RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm != null) {
            for (int i = 0; i < lm.getChildCount(); i++) {
                View child = lm.getChildAt(i);
                if (child != null && child.isFocusable()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前列表可见的子控件,并设置焦点.
     */
    private void focusVisibleChild() {
        View focused = getFocusedChild();
        View selectChild;
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();

        // After a down key the middle of the visible range is used, e.g. first 10 and last 16 give
        // 13; otherwise the first visible position is used.
        int targetPosition = lastKeyDirection == View.FOCUS_DOWN ? (first + last) / 2 : first;
        selectChild = middleLayoutManager.findViewByPosition(targetPosition);
        // If no view is attached at the target position, FocusFinder is used from the
        // still-visible focused child, but only when an up or down key was recorded.
        if (selectChild == null
                && UIUtils.isVisibleInWindow(focused)
                && lastKeyDirection > 0) {
            selectChild = FocusFinder.getInstance().findNextFocus(this, focused, lastKeyDirection);
        }
        if (selectChild != null) {
            selectChild.requestFocus();
        }
    }

    /**
     * Direction转换成Flag标志.
     */
    private int directionToFlag(int direction) {
        switch (direction) {
            case FOCUS_UP:
                return FLAG_UP;
            case FOCUS_DOWN:
                return FLAG_DOWN;
            case FOCUS_LEFT:
                return FLAG_LEFT;
            case FOCUS_RIGHT:
                return FLAG_RIGHT;
            default:
                return FLAG_NONE;
        }
    }

    /**
     * 选中指定位置并请求焦点.
     */
    private void selectAndFocusPosition(int position, boolean focus) {
        // Clearing the block and allowing descendants first lets the requestFocus calls below
        // reach a child.
        focusBlocked = false;//取消标识，允许后续第一次的item自动获取焦点
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        View unchosenView = selectedView;
        selectedView = getLayoutManager().findViewByPosition(position);
        // Selected flags are swapped only when focus is true; with false the new view is still
        // requested for focus but no selected state changes.
        if (selectedView != null && focus) {
            //取消之前的选中项
            if (unchosenView != null && unchosenView != selectedView) {
                unchosenView.setSelected(false);
                Log.debug(logTag, "setSelectPosition unselected..." + getChildAdapterPosition(unchosenView));
            }
            selectedView.setSelected(true);
            Log.debug(logTag, "delayToFocus selected..." + getChildAdapterPosition(selectedView));
        }

        // When the position has no attached view, focus goes to the list itself, whose
        // onFocusChanged then chooses a child.
        if (selectedView != null) {
            selectedView.requestFocus();
        } else {
            requestFocus();
        }
    }

    /**
     * 边缘监听,转发.
     *
     * @param direction 方向
     */
    private void notifyEdgeReached(int direction) {
        if (itemListener != null) {
            itemListener.onEdgeReached(direction);
        }
    }

    /**
     * 选中并滚动到此项，指定是否需要获取焦点.
     */
    private void scrollThenSelect(int position, boolean focus) {
        // With focus true the scroll is smooth, otherwise it jumps; either way the focus request
        // is delayed 20 ms so the scrolled view can attach.
        scrollIfNotVisible(position, focus);
        // Passes false, so selectAndFocusPosition requests focus without changing any selected
        // flags.
        postFocusPosition(position, false);
    }


    /**
     * 标记不自动选中子项，列表先于子控件获得焦点.
     */
    @Override
    public void blockDescendantFocus() {
        // With the list taking focus before its children and the flag set, focus that arrives
        // stays on the list until selectAndFocusPosition clears it.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        focusBlocked = true;
    }

    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        // 子项未设置监听时由列表处理点击和焦点
        boolean clickableChild = child.isClickable() && !ViewCompat.hasOnClickListeners(child);
        // Listeners are added only where the item has none, so listeners set by the adapter are
        // left as they are.
        if (clickableChild) {
            child.setOnClickListener(this);
        }
        if (child.isFocusable() && child.getOnFocusChangeListener() == null) {
            child.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void onChildDetachedFromWindow(@NonNull View child) {
        // Clears the selected state before the view is recycled, so a reused holder never shows as
        // selected for another position.
        child.setSelected(false);
        Log.debug(logTag, "onChildDetachedFromWindow unselected..." + getChildAdapterPosition(child));
        super.onChildDetachedFromWindow(child);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // While the list is unfocused it offers only itself as a target, so focus search enters
        // the list as a whole and the list then picks the child.
        if (!hasFocus() && isFocusable()) {// 只添加自身
            views.add(this);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }


    @Override
    public void onFastScrollReachedEnd() {
        // At the end of a fast scroll, focus is moved to an attached child because the one focused
        // before may have scrolled away.
        focusVisibleChild();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Any key other than up or down, including left and right, resets the stored direction
            // to -1.
            lastKeyDirection = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP :
                    (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN :
                            -1);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View result = super.focusSearch(focused, direction);
        // With a header at position 0, position 1 is the first real item, so moving up from it
        // counts as reaching the top edge.
        int start = hasHeaderItem() ? 1 : 0;
        int itemCount = getItemCount();
        boolean canMoveToNextSelection = false;
        // True when another item exists in that direction, e.g. 20 items with selectedPosition 19
        // gives false for FOCUS_DOWN.
        if ((direction == FOCUS_DOWN && selectedPosition < (itemCount - 1))
                || (direction == FOCUS_UP && selectedPosition > start)) {
            canMoveToNextSelection = true;
        }

        if (isDirectionLocked(direction)) { // 锁定方向之后
            boolean insideView = UIUtils.isDescendantOf(this, result);
            // Edge is reported only when focus would leave the list and no further item exists;
            // the 10 ms delay fires the callback after the current search returns.
            if (!insideView && !canMoveToNextSelection) { // 将要脱离RecyclerView之前回调onEdgeReached
                postDelayed(() -> notifyEdgeReached(direction), 10);
            }
            //默认逻辑下，会向下个ListView获取焦点事件，这里设置false消耗掉
            if (!insideView && !edgeToNext) {
                // With edgeToNext false, focus stays on the current view if it is inside this
                // list; otherwise the found result is still returned.
                return UIUtils.isDescendantOf(this, focused) ? focused : result;
            }
        }
        return result;
    }


    @Override
    protected void scrollIfNotVisible(int position, boolean focus) {
        int left = getFirstVisiblePosition();
        int right = getLastVisiblePosition();
        // A negative position and any position already fully visible cause no scroll.
        if (position < 0 || (position >= left && position <= right)) {
            return;
        }
        // 移动至此位置
        if (hasHeaderItem() && position == 1) { // 如果是第一项不可见，则跳转至顶ListHeaderView
            // Scrolling to 0 instead of 1 brings the header into view along with the first item.
            position = 0;
        }
        // focus picks a smooth animated scroll; without it the list jumps to the position at once.
        if (focus) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }

    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Finds the selected view's current child index, or -1 when it is not attached, and hands
        // it to UIUtils.resolveFocusIndex to order drawing.
        int selectIndex = -1;
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j) == selectedView) {
                selectIndex = j;
                break;
            }
        }
        return UIUtils.resolveFocusIndex(childCount, i, selectIndex);
    }

    public int getItemCount() {
        // Returns 0 when no adapter is set, so focusSearch then sees no item to move to.
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    public IPlayController getPlayController() {
        return playController;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public void onFastScrollStart(int firstVisiblePos) {
        // Stops children from taking focus while items fly past; onFastScrollStopped allows it
        // again.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onFastScrollStopped(int firstVisiblePos) {
        // Focus is allowed back on children before focusVisibleChild requests it, or the request
        // would stay on the list.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        focusVisibleChild();
    }

    @Override
    public void onClick(View v) {
        // Clicks on the list itself are ignored; only item clicks reach the listener, with the
        // adapter position of the clicked view.
        if (itemListener != null && this != v) {
            // In manual mode a click marks the item as selected, since focus changes do not do it
            // in that mode.
            if (manualSelect) { //手动设置选中
                v.setSelected(true);
            }
            itemListener.onItemClick(this, v, getChildAdapterPosition(v));
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == null || v == this) {
            return;
        }
        if (hasFocus) {
            if (logTag.contains("group")) {
                Log.debug(logTag, "ll");
            }
            // In manual mode the old view keeps its selected flag, which callers must clear
            // themselves.
            if (v != selectedView) { //选中的不是之前的
                //判断控件是否变化
                if (selectedView != null && !manualSelect) {
                    Log.debug(logTag, "onFocusChange unselected..." + getChildAdapterPosition(v));
                    selectedView.setSelected(false);
                }
                selectedView = v;
            }
            // Not marked while focus is blocked or in manual mode, though selectedView and
            // selectedPosition are still updated.
            if (!manualSelect && !focusBlocked) {
                selectedView.setSelected(true);
            }
            // Position is re-read from the adapter on each focus gain, so it follows the item even
            // after views are recycled.
            selectedPosition = getChildAdapterPosition(v);
            Log.debug(logTag, "onFocusChange select..." + selectedPosition);
            if (itemListener != null) {
                itemListener.onItemSelected(this, v, selectedPosition);
            }
        } else if (selectedView != null && !keepFocus) {
            // On focus loss without keepFocus the reference is dropped; the selected flag is
            // cleared here only in manual mode.
            if (manualSelect) {
                selectedView.setSelected(false);
            }
            selectedView = null; //清空选择项
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only entry into the list matters; losing focus is handled by onFocusChange and
        // onGlobalFocusChanged.
        if (gainFocus) {
            // 获得焦点之后允许子项获取焦点
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            // Falls back to the first focusable child only when nothing was kept and focus is not
            // blocked.
            if (selectedView == null && getLayoutManager() != null && !focusBlocked) {
                selectedView = findFirstFocusableChild();
            }
            if (selectedView != null && !focusBlocked) {
                selectedView.setSelected(true);
                // Passes the incoming direction on, so the child gets focus as if it had been
                // moved to in that direction.
                selectedView.requestFocus(direction);
                Log.debug(logTag, "onFocusChanged selected..." + getChildAdapterPosition(selectedView));
            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // UIUtils.isDescendantOf decides whether the new focus is still this list or one of its
        // children.
        if (UIUtils.isDescendantOf(this, newFocus)) { // 焦点在ListView内
            if (!focusWithin) { // 将ListView取得焦点，设置标志
                focusWithin = true;
            }
        } else {
            // Restoring FOCUS_BEFORE_DESCENDANTS makes the next entry land on the list first, so
            // the selected child can be restored instead of whatever is nearest.
            if (focusWithin) { // 焦点离开ListView，恢复列表先于子项获得焦点
                focusWithin = false;
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                if (!keepFocus) { // 清空选项
                    selectedView = null;
                }
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Locked directions, up and down by default, fall through to the default search among
        // descendants.
        if (!isDirectionLocked(direction)) {
            View chosen = selectedView;
            if (chosen == null && !focusBlocked) {
                chosen = findFirstFocusableChild();
            }
            if (chosen != null) {
                // The list's own focus listener is told it has focus, because focus goes straight
                // to a child and the list may not get that callback otherwise.
                if (getOnFocusChangeListener() != null) { // 使onFocusChange的逻辑正常执行
                    getOnFocusChangeListener().onFocusChange(LiveChannelRecyclerView.this, true);
                }
                // Returns whether the chosen child accepted focus; the default search is then
                // skipped.
                return chosen.requestFocus(direction, previouslyFocusedRect);
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    public boolean hasHeaderItem() {
        return adapter != null && adapter.hasTitle();
    }

    /**
     * 此方向是否已经锁定.
     *
     * @param direction 方向
     * @return 结果
     */
    public boolean isDirectionLocked(int direction) {
        // Directions outside the four arrows map to FLAG_NONE, i.e. 0, and (lockDirection & 0) ==
        // 0, so they count as locked whenever any lock is set.
        int flag = directionToFlag(direction);
        return lockDirection > 0 && (lockDirection & flag) == flag;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Applies only when focus comes from outside; a list that already holds focus uses the
        // default request.
        if (!hasFocus() && !focusBlocked) {
            // 使用selectedView获取焦点, 容器在当前Layout可见时才有效, selectedView值可在容器失去焦点后保存
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            View targetView = selectedView;
            // A saved view that is no longer a descendant, e.g. after a re-layout, is replaced by
            // the first focusable child.
            if (targetView == null || !UIUtils.isDescendantOf(this, targetView)) {
                selectedView = findFirstFocusableChild();
            }
            if (selectedView != null) {
                selectedView.requestFocus();
                // Returns true once focus has been requested on the child, without checking
                // whether the child accepted it.
                return true;
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Other adapter types leave the field unchanged, and hasHeaderItem reads only this field.
        if (adapter instanceof LiveChannelRecyclerAdapter) {
            this.adapter = (LiveChannelRecyclerAdapter) adapter;
        }
    }

    /**
     * 设置到达边缘时焦点是否可移到下一个列表.
     *
     * @param flag true可以，false不可以
     */
    public void setEdgeToNext(boolean flag) {
        edgeToNext = flag;
    }

    /**
     * 设置是否可获取焦点.
     *
     * @param focusEnable 是否可以
     */
    public void setFocusEnable(boolean focusEnable) {
        setFocusable(focusEnable);
        setFocusableInTouchMode(focusEnable);
        // Disabling uses FOCUS_BLOCK_DESCENDANTS, so no child can take focus until this is called
        // again with true.
        int desFocus = focusEnable ? FOCUS_BEFORE_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS;
        setDescendantFocusability(desFocus);
    }

    /**
     * 设置是否保持选中.
     *
     * @param keepFocus 是否保持选中，默认false
     */
    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
        // Keeping the selection makes focus land on the list first, so entry goes through the
        // saved selectedView.
        int desFocus = keepFocus ? FOCUS_BEFORE_DESCENDANTS : FOCUS_AFTER_DESCENDANTS;
        setDescendantFocusability(desFocus);
    }

    /**
     * 设置锁定的方向.
     *
     * @param direction {@link #directionToFlag(int)}的flag标志
     */
    public void setLockDirection(int direction) {
        this.lockDirection = direction;
    }

    /**
     * 设置日志log标识.
     *
     * @param tag 日志log标识
     */
    public void setLogTag(String tag) {
        // Each tag is prefixed with the class name; onFocusChange looks for "group" in the tag.
        logTag = LiveChannelRecyclerView.class.getSimpleName() + "..." + tag;
    }

    /**
     * 设置手动选中标志.
     *
     * @param select true为其间在选中某一项时，不改变当前视图选中状态.即需手工设置控件的selected状态
     */
    public void setManualSelect(boolean select) {
        this.manualSelect = select;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.itemListener = listener;
    }

    public void setPlayController(IPlayController playController) {
        this.playController = playController;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The listener gets true only for VISIBLE; both INVISIBLE and GONE give false.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    public void setVisibilityListener(OnVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * 清除选项.
     */
    public void clearSelection() {
        selectedView = null;
    }

    /**
     * 重置选中列表项.
     * 将所有的选中项, 重置取消.
     */
    public void resetSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isSelected()) {
                child.setSelected(false);
                Log.debug(logTag, "resetSelection unselected..." + getChildAdapterPosition(child));
            }
        }
        // selectedView is left as it is; only the flags on attached children and the stored
        // position are reset.
        selectedPosition = NO_POSITION;
    }

    /**
     * 延时选中列表项并滚动至此位置, 指定是否获取焦点.
     */
    public void postScrollThenSelect(final int position, final boolean focus) {
        // Two 20 ms delays follow each other: one before scrolling and one inside scrollThenSelect
        // before focusing.
        postDelayed(() -> scrollThenSelect(position, focus), 20);
    }

    /**
     * 设置选中哪项，并滚动至此位置，是否获取焦点.
     *
     * @param position 位置
     * @param focus    延时聚焦焦点
     */
    public void setSelectPosition(final int position, boolean focus) {
        View unchosenView = selectedView;
        // The old view is unmarked first, whether or not the new position resolves to a view.
        if (unchosenView != null) {
            unchosenView.setSelected(false);
            Log.debug(logTag, "setSelectPosition unselected..." + getChildAdapterPosition(unchosenView));
        }
        // Returns null when the position has no attached view, i.e. it is scrolled out of view.
        selectedView = middleLayoutManager.findViewByPosition(position);
        if (selectedView != null) {
            selectedView.setSelected(true);
            Log.debug(logTag, "setSelectPosition selected..." + getChildAdapterPosition(selectedView));
            // A visible target that should be focused ends here; without focus it falls through to
            // scrollIfNotVisible.
            if (focus) {
                selectedView.requestFocus();
                return;
            }
        } else if (focus) { // 目标项不可见，设置焦点，在下一次Layout时，定位到指定项
            // Jumps without animation so the target can be attached when the delayed
            // selectAndFocusPosition looks it up 20 ms later.
            scrollIfNotVisible(position, false);
            setKeepFocus(true);
            postFocusPosition(position, true);
            return;
        }
        // Smooth scroll for the non-focus path; scrollIfNotVisible does nothing when the position
        // is already visible.
        scrollIfNotVisible(position, true);
    }

    /**
     * 条目监听.
     */
    public interface OnItemListener {
        /**
         * 条目点击事件.
         *
         * @param parent   列表
         * @param view     条目
         * @param position 位置
         */
        void onItemClick(RecyclerView parent, View view, int position);

        /**
         * 条目选中事件.
         *
         * @param parent   列表
         * @param view     条目
         * @param position 位置
         */
        void onItemSelected(RecyclerView parent, View view, int position);

        /**
         * 边缘监听.
         *
         * @param direction 方向
         */
        void onEdgeReached(int direction);
    }

    /**
     * 可见性变更监听.
     */
    public interface OnVisibilityListener {

        /**
         * 可见性变更回调.
         *
         * @param visible 是否可见
         */
        void onVisibilityChanged(boolean visible);
    }
}
