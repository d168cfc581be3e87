/*
 * Shows a bottom-anchored, horizontally scrolling row of recommendation tiles over the player, and
 * starts playback of the tile the user clicks. On each resume the row is rebuilt from the current
 * play info's child entries, and the near-end auto show is armed again. A click either selects
 * that child inside the current play info, when it is an array, or builds and attaches a new play
 * info for the tile's content. Progress events show the row once per resume when under ten seconds
 * remain, unless the mask is in window mode. While shown, navigation keys keep restarting the hide
 * timer, and back or the timeout hands focus to the main mask's root view.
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
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

public class SmallRecommendList extends PlayMaskChildBase implements
        OnChildViewSelectedListener {

    private FocusLinearLayout recommendList;

    /**
     * Set when the near-end auto show fires and cleared in onResume, so the row pops up by itself
     * at most once per resume.
     */
    private boolean recommendShown = false;
    private HorizontalScrollView scrollView;
    public PlayViewV2 playView;

    public SmallRecommendList(Context context) {
        super(context);
        initView(context);
        setupFocusIds();
    }

    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_recommend_list, this);

        recommendList = (FocusLinearLayout) findViewById(R.id.recommend_list);
        recommendList.setOnChildViewSelectedListener(this);
        recommendList
                .setFocusHighlightDrawable(R.drawable.newui_fucus_highlight);
        recommendList.setFocusScale(1.05f, 1.05f);
        recommendList.setFocusMovingDuration(100);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        // The scroll view passes focus to the tiles and cannot take it itself, so d-pad focus
        // always lands on a tile.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        this.setVisibility(View.GONE);
    }

    /**
     * Re-selects the given position in the current play info and hands the same object back to the
     * controller; nothing happens when there is no play info.
     */
    private void playChildAt(int index, View root) {
        IPlayInfo playInfo = this.getPlayController().getPlayInfo();
        if (playInfo != null) {
            playInfo.selectIndex(index);
            this.getPlayController().setPlayInfo(playInfo, false);
        }
    }

    /**
     * Builds a fresh play info for the clicked content and attaches the mask to the controller
     * with it before the controller switches to it.
     */
    private void playContent(GetContentListData.Content content, View root) {
        IPlayInfo playInfo = PlayInfoFactory.getInstance().createPlayInfo(
                getContext(), content);
        getPlayMask().attach(getPlayController(), playInfo);
        this.getPlayController().setPlayInfo(playInfo, false);
    }

    /**
     * Click target for tiles from setRecommendList; index there is the tile's child position, not
     * a position in a play info's child list.
     */
    private void playRecommendAt(int index, View root) {
        IPlayInfo playInfo = this.getPlayController().getPlayInfo();
        if (playInfo != null) {
            playInfo.selectIndex(index);
            this.getPlayController().setPlayInfo(playInfo, false);
        }
    }

    /**
     * Does nothing without a controller or a play info, so the previous tiles stay in place in
     * that case.
     */
    private void refreshList() {
        if (getPlayController() == null) {
            return;
        }
        IPlayInfo mPlayInfo = getPlayController().getPlayInfo();
        if (mPlayInfo == null) {
            return;
        }

        // Cleared before rebuilding, so repeated resumes do not stack duplicate tiles.
        recommendList.removeAllViews();
        List<IPlayInfo> recommends = mPlayInfo.getChildInfos();
        // A null child list leaves the row empty, which also makes isShowByKey return false.
        for (int i = 0; recommends != null && i < recommends.size(); i++) {
            IPlayInfo info = recommends.get(i);
            if (info == null) {
                continue;
            }
            Object obj = info.getData();
            // Only entries whose data is a GetContentListData.Content get a tile; anything else is
            // skipped.
            if (obj == null || !(obj instanceof GetContentListData.Content)) {
                continue;
            }
            final GetContentListData.Content content = (GetContentListData.Content) obj;
            PageItemFactory factory = PageItemFactory.getInstance();
            factory.setPlayRecommendPending(true);
            View view = factory.createPageItem(content, getContext()).getView(1, null);
            if (view != null) {
                // The index is the position in recommends, not the child position, because skipped
                // entries leave no view.
                final int index = i;
                // The tag holds the play info so focusCurrent can match tiles by play id.
                view.setTag(info);
                // The handler is chosen once, when the tile is built: if the current play info is
                // an IPlayInfoArray, clicking the tile built from entry 3 calls selectIndex(3) on
                // it; otherwise the tile's content is played as a new play info.
                view.setOnClickListener((mPlayInfo instanceof IPlayInfoArray) ? (View root) -> playChildAt(index, root)
                        : (View root) -> playContent(content, root));
                recommendList.addView(view);
            }
        }
    }

    /**
     * Gives the scroll view and the list fixed ids; the later calls point every d-pad direction of
     * the list back at the list itself, so focus cannot leave the row by arrow keys.
     */
    private void setupFocusIds() {
        scrollView.setId(R.id.recommendr_maskroot);
        this.recommendList
                .setNextFocusDownId(scrollView.getId());
        recommendList.setNextFocusUpId(scrollView.getId());
        recommendList.setNextFocusLeftId(scrollView.getId());
        recommendList.setNextFocusRightId(scrollView.getId());
        recommendList.setId(R.id.recommendr_mask);
        recommendList.setNextFocusDownId(recommendList.getId());
        recommendList.setNextFocusUpId(recommendList.getId());
        recommendList.setNextFocusLeftId(recommendList.getId());
        recommendList.setNextFocusRightId(recommendList.getId());

    }

    /**
     * Matches the current play id against each tile's tag, ignoring case: with tiles tagged "a"
     * and "B" and a current id of "b", tile 1 is selected. A match only moves the selection; with
     * no match, an empty id or no play info, the first tile is selected and given focus.
     */
    public void focusCurrent() {
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (playInfo != null) {
            String playId = playInfo.getPlayId();
            if (!TextUtils.isEmpty(playId)) {
                for (int i = 0; i < recommendList.getChildCount(); i++) {
                    Object info = recommendList.getChildAt(i).getTag();
                    // Tiles built by setRecommendList are tagged with a Content, not an IPlayInfo,
                    // so they never match here and the first-tile fallback applies.
                    if (info instanceof IPlayInfo						&& playId.equalsIgnoreCase(((IPlayInfo) info).getPlayId())) {
                        recommendList.setSelectedViewIndex(i);
                        recommendList.refreshSelection();
                        return;
                    }
                }
            }
        }

        if (recommendList.getChildCount() > 0) {
            recommendList.setSelectedViewIndex(0);
            recommendList.requestFocus();
        }
    }

    @Override
    public boolean handleKeyWhenShown(KeyEvent event) {
        // Any key restarts the hide timer, so the row stays up while the user is pressing keys.
        startHideTimer();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                cancelHideTimer();
                getPlayMask().hideChild(getId());
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            // Navigation and confirm keys fall through to the break and report true with no
            // further work here; unlisted keys report false.
            case KeyEvent.KEYCODE_DPAD_CENTER: {

            }
            break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onChildViewSelected(View view, boolean isInCenter) {
        if (view instanceof OnChildViewSelectedListener) {
            ((OnChildViewSelectedListener) view).onChildViewSelected(view,
                    isInCenter);
        }
        if (isInCenter) {
            // Gap between the tile's left edge and the visible left edge; maskRight below is the
            // same gap on the right side.
            int maskLeft = view.getLeft() - scrollView.getScrollX();
            int maskRight = scrollView.getWidth()
                    - (view.getRight() - scrollView.getScrollX());
            // Viewport 1000 px wide at scrollX 1400, tile spans 1200 to 1400: maskLeft is -200, so
            // it scrolls to 1400 + 100 - 1000 = 500, leaving the tile's right edge 100 px from the
            // viewport's right edge.
            if (maskLeft < 100) {
                scrollView.smoothScrollTo(view.getRight() + 100
                        - scrollView.getWidth(), 0);
            } else if (maskRight < 100) {
                // Viewport 1000 px at scrollX 0, tile spans 1500 to 1700: maskRight is -700, so it
                // scrolls to 1400, leaving 100 px before the tile.
                scrollView.smoothScrollTo(view.getLeft() - 100, 0);
            }
        }
    }

    @Override
    public void onPlayerEvent(int playPosition, int playDuration,
                              int bufferProgress) {
        super.onPlayerEvent(playPosition, playDuration, bufferProgress);
        // Fires when both values are positive and under 10000 ms remain: duration 600000 with
        // position 591000 leaves 9000, so the row is shown.
        if (!recommendShown && playPosition > 0 && playDuration > 0
                && (playDuration - playPosition) < 10 * 1000) {
            // Set before the window-mode check, so in window mode the auto show is spent without
            // showing until the next resume.
            recommendShown = true;
            if (getMaskType() == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
                return;
            }
            getPlayMask().showChild(getId());
            startHideTimer();
        }
    }

    @Override
    public boolean isShowKey(KeyEvent event) {
        // Only d-pad down opens the row; it starts the hide timer and reports a TongJi event.
        if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
            startHideTimer();
            TongJi.onEvent(getContext(),
                    "showRecommendFromPlayer");
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        // Hides the small seek bar child first, so that overlay is not left showing under the row.
        if (getPlayMask() instanceof MainPagePlayerMask) {
            getPlayMask().hideChild((((MainPagePlayerMask) getPlayMask())
                    .getSmallSeekbarControllerId()));
        }
        focusCurrent();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("SmallRecommandList", "QMSG:dispatchKeyEvent: " + event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    clearFocus();
                    recommendList.refreshSelection();
                    recommendList.clearFocus();
                    if (getPlayMask() instanceof MainPagePlayerMask) {
                        ((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Arrow keys only restart the hide timer here and still reach the children
                    // through super.
                    startHideTimer();
                    break;
                }
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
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
    public void onHide() {
    }

    @Override
    public void onHideTimeout() {
        super.onHideTimeout();
        if (getPlayMask() instanceof MainPagePlayerMask) {
            ((MainPagePlayerMask) getPlayMask()).rootView.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("SmallRecommandList", "QMSG:onKeyDown: " + event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    cancelHideTimer();
                    getPlayMask().hideChild(getId());
                    clearFocus();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    startHideTimer();
                    break;
                }
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isShowByKey() {
        return recommendList != null
                && recommendList.getChildCount() > 0;
    }

    @Override
    public void setMaskType(IPlayMask.MaskType mType) {
        super.setMaskType(mType);
        if (mType == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
            cancelHideTimer();
            getPlayMask().hideChild(getId());
        }
    }

    public void setPlayPlayView2(PlayViewV2 playView2) {
        this.playView = playView2;
    }

    /**
     * Rebuilds the row from a plain content list, replacing any tiles from refreshList.
     */
    public void setRecommendList(List<GetContentListData.Content> recommends) {
        recommendList.removeAllViews();

        for (final GetContentListData.Content content : recommends) {
            View view = PageItemFactory.getInstance()
                    .createPageItem(content, getContext()).getView(1, null);
            if (view != null) {
                // Taken before the add, so it equals the tile's child position even when some
                // contents produce no view.
                final int index = recommendList.getChildCount();
                // Tagged with the Content itself, which focusCurrent cannot match by play id.
                view.setTag(content);
                view.setOnClickListener((View root) -> playRecommendAt(index, root));
                recommendList.addView(view);
            }
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Tiles are dropped on reset; they come back on the next onResume through refreshList.
        recommendList.removeAllViews();
    }

    @Override
    public void onResume(IExtMediaPlayer player) {
        super.onResume(player);
        refreshList();
        // Re-arms the near-end auto show for the newly resumed playback.
        recommendShown = false;
    }

}
