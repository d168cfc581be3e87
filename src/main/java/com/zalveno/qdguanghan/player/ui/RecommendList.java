/*
 * Shows a bottom overlay in the player with a horizontal row of the current play item's child
 * entries. onResume rebuilds the row through loadRecommendItems and clears the reported flag.
 * onPlayerEvent then pops the row up once, when playback is under 10 seconds from its end.
 * DPAD_DOWN also opens it, but only while the row has items. Clicking an item selects its child
 * index on the current play info and hands that info back to the play controller. While the row is
 * shown, focus moves keep the selected item about 100 px from the viewport edges, and confirm keys
 * hide the overlay.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.player.data.PlayInfoVideo;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class RecommendList extends PlayMaskChildBase implements OnChildViewSelectedListener {

    /**
     * Holds one view per usable child entry, and each view is tagged with its IPlayInfo.
     * selectCurrentItem matches those tags by title, and isShowByKey checks whether the row has
     * any children.
     */
    private FocusLinearLayout recommendList;

    private HorizontalScrollView scrollView;

    /**
     * Set once the near-end auto-show has fired, so later player events do not reopen the row.
     * onResume clears it after reloading the items.
     */
    private boolean reported = false;

    public RecommendList(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        // The overlay takes the parent's full size.
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_list, this);
        recommendList = (FocusLinearLayout) findViewById(R.id.recommend_list);
        recommendList.setOnChildViewSelectedListener(this);
        recommendList.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        recommendList.setFocusScale(1.02f, 1.02f);
        recommendList.setFocusMovingDuration(100L);

        // The scroll view is made non-focusable and lets its descendants take focus first, so
        // D-pad focus lands on the item views rather than on the scroller itself.
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
    }

    /**
     * Reuses the controller's current play info instead of the clicked child's info. It selects
     * the child index on that info and passes the info back to the controller.
     */
    private void playRecommendItem(int position, View view) {
        IPlayInfo iPlayInfo1 = getPlayController().getCurrentPlayInfo();
        if (iPlayInfo1 == null) return;
        iPlayInfo1.selectIndex(position);
        getPlayController().setPlayInfo(iPlayInfo1, false);
    }

    private void loadRecommendItems() {
        if (getPlayController() == null)
            return;
        IPlayInfo iPlayInfo = getPlayController().getCurrentPlayInfo();
        if (iPlayInfo == null)
            return;
        // The row is cleared before rebuilding, so repeated onResume calls do not stack duplicate
        // items.
        recommendList.removeAllViews();

        List<IPlayInfo> content = iPlayInfo.getChildInfos();
        // Null entries, entries without data and entries whose data is not
        // GetContentListData.Content are skipped, so a child's view index can differ from its
        // index in getChildInfos().
        for (int i = 0; content != null && i < content.size(); ++i) {
            IPlayInfo info = content.get(i);
            if (info == null)
                continue;
            Object data = info.getData();
            if (data == null)
                continue;

            if (!(data instanceof GetContentListData.Content)) {
                continue;
            }
            GetContentListData.Content videoInfo = (GetContentListData.Content) data;
            //create pageitem.
            PageItemFactory factory = PageItemFactory.getInstance();
            factory.setPlayRecommendPending(true);
            View view = factory.createPageItem(videoInfo, getContext()).getView(1, null);
            //add pageitem to viewgroup.
            if (view == null)
                continue;
            // The click position is the loop index i, the child's index in getChildInfos(); it is
            // not the view's index in the row.
            final int position = i;
            // The tag lets selectCurrentItem find this item again by comparing its title with the
            // playing item's title.
            view.setTag(info);
            // Click-to-play is wired when the parent is an IPlayInfoArray or a video whose
            // children are its episodes; other items keep their own click.
            if (iPlayInfo instanceof IPlayInfoArray || iPlayInfo instanceof PlayInfoVideo) {
                view.setOnClickListener(v -> {
                    playRecommendItem(position, v);
                });
            }
            recommendList.addView(view);
        }
    }

    /**
     * Every key restarts the hide timer. Navigation and confirm keys are swallowed here. BACK
     * stops the timer and hides the row. Any other key returns false and is left for other
     * handlers.
     */
    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        startHideTimer();
        boolean consume = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                consume = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                cancelHideTimer();
                getPlayMask().hideChild(getId());
                consume = true;
                break;
        }
        return consume;
    }

    @Override
    public void onChildViewSelected(View view, boolean dispatchClick) {

        // The selected item gets the selection callback too, when it listens for one.
        if (view instanceof OnChildViewSelectedListener) {
            ((OnChildViewSelectedListener) view).onChildViewSelected(view, dispatchClick);
        }

        // l is the item's distance from the viewport's left edge and r its distance from the right
        // edge. Near the left edge, the scroll puts the item's right edge 100 px inside the right
        // edge. Near the right edge, the scroll puts its left edge 100 px from the left. Example
        // with width 1000 and scrollX 0: an item spanning 950 to 1200 gives r = -200, so the row
        // scrolls to 850.
        if (dispatchClick) {
            int l = view.getLeft() - scrollView.getScrollX();
            int r = scrollView.getWidth() - (view.getRight() - scrollView.getScrollX());
            if (l < 100) {
                scrollView.smoothScrollTo(view.getRight() + 100 - scrollView.getWidth(), 0);
            } else if (r < 100) {
                scrollView.smoothScrollTo(view.getLeft() - 100, 0);
            }
        }
    }

    @Override
    public void onPlayerEvent(int cur, int duration, int what) {
        super.onPlayerEvent(cur, duration, what);
        // Example: duration 600000 and cur 591000 leave 9000 < 10000, so the row shows and the
        // flag blocks any repeat. Zero or negative positions never trigger this.
        if (!reported && cur > 0 && duration > 0) {
            if (duration - cur < 10 * 1000) {
                reported = true;
                getPlayMask().showChild(getId());
                startHideTimer();
            }
        }
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // DPAD_DOWN requests showing the row, arms the hide timer and logs the statistics event.
        // Whether the row actually opens also depends on isShowByKey.
        if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
            startHideTimer();
            TongJi.onEvent(getContext(), "showRecommendFromPlayer");
            return true;
        }
        return false;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean isShowByKey(){
        return recommendList != null && recommendList.getChildCount() > 0;
    }

    @Override
    public void onReset() {
        // The row is hidden and emptied here. It gets refilled on the next onResume.
        super.onReset();
        getPlayMask().hideChild(getId());
        recommendList.removeAllViews();
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        selectCurrentItem();
    }

    @Override
    public void onResume(IExtMediaPlayer player) {
        super.onResume(player);
        loadRecommendItems();
        // Cleared after loading, so the near-end popup can fire again for the newly resumed item.
        reported = false;
    }

    /**
     * 选中当前播放的影片
     */
    public void selectCurrentItem(){
        // Searches the row for the item whose tag title matches the playing title, ignoring case.
        // If nothing matches, it falls back to the first item. When the current info or its title
        // is missing, the selection is left as it was.
        IPlayInfo info = getPlayController().getCurrentPlayInfo();
        if(info == null){
            return;
        }
        String currentTitle = info.getTitle();
        if(TextUtils.isEmpty(currentTitle)){
            return;
        }
        //开始比对
        for(int i = 0;i < recommendList.getChildCount();i++){
            Object tag = recommendList.getChildAt(i).getTag();
            if((tag instanceof IPlayInfo) && currentTitle.equalsIgnoreCase(((IPlayInfo) tag).getTitle())){
                //找到了
                recommendList.setSelectedViewIndex(i);
                recommendList.focusSelectedView();
                return;
            }
        }
        //没找到，就选中第一个
        if(recommendList.getChildCount() > 0){
            recommendList.requestFocus();
            recommendList.setSelectedViewIndex(0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key-up. Navigation keys keep the overlay alive. Confirm keys stop the timer
        // and hide the row. In every case the event still goes to super, so the focused item also
        // receives it.
        if(event.getAction() == KeyEvent.ACTION_UP){
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    startHideTimer();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
