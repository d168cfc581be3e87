package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.PersonalPageItem;
import com.zalveno.qdguanghan.page.item.PersonalPageItem.PersonalContent;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.utils.LoginInfoUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Personal page made of favourite, history and menu sections; record sections are rebuilt when
 * records change or the page is shown again.
 */
public class PersonalPage extends MasonryPage {

    /**
     * Set when the activity pauses while this page is selected, so the next resume refreshes.
     */
    private boolean needsRefresh = false;
    private int lastFocusIndex = -1;
    private boolean restoreFocusPending = false;
    /**
     * While true all key events are swallowed, until the delayed focus restore runs.
     */
    private boolean blockKeys = false;

    public PersonalPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setFocusMovingDuration(100);
        buildSections();
        applyData();
        setResumeListener(() -> restoreSelection());
    }

    private void buildSections() {
        items.clear();
        // The HWB channel puts the record sections first; other channels put the menu section
        // first.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_HWB) {
            addFavoriteSection();
            addHistorySection();
            addPersonalMenuSection();
        } else {
            addPersonalMenuSection();
            addFavoriteSection();
            addHistorySection();
        }
    }

    private void addFavoriteSection() {
        MetroListData section = new MetroListData();
        List<HFRecordContent> records = HFRecordManager.getRecords(getContext(), "favorite", "");
        // The total tags the section kind: 0 menu, 1 favourites, 2 history; rebuildSections relies
        // on this.
        section.setTotal(1);
        section.setHasMore(true);
        section.setTitle(getResources().getString(R.string.my_collection));
        List contents = section.getData().getContentList();
        if (!records.isEmpty()) {
            section.setViewType(1006);
            // At most three records are shown, then a "more" tile; with exactly four, subList(0,
            // 3) still keeps three.
            contents.addAll((records.size() >= 4 ? records.subList(0, 3) : records));

            PersonalContent moreItem = new PersonalContent();
            moreItem.setForegroundResId(R.drawable.personal_favorite);
            moreItem.setContentName(getContext().getString(R.string.more));
            moreItem.setContentType(ContentBase.ContentType.FAV_MORE);

            contents.add(moreItem);
        } else {
            JSONObject json = PageFactory.readAssetJson(getContext(), "personal_default_layout.json");
            section.getData().setLayout(json);
            section.setViewType(1002);

            PersonalContent noRecord = new PersonalContent();
            noRecord.setForegroundResId(R.drawable.personal_favorite);
            noRecord.setContentName(getContext().getString(R.string.favorite_title));
            noRecord.setTitle(getContext().getString(R.string.collection_des));
            noRecord.setBackgroundResId(1);
            noRecord.setContentType(ContentBase.ContentType.FAV_EMPTY);
            noRecord.setContentId("empty");
            contents.add(noRecord);
        }

        items.add(section);

    }

    private void addHistorySection() {
        List<HFRecordContent> records = HFRecordManager.getRecords(getContext(), "history", "");
        MetroListData section = new MetroListData();
        section.setTotal(2);
        section.setHasMore(true);
        section.setTitle(getResources().getString(R.string.my_history));

        List contents = section.getData().getContentList();
        if (!records.isEmpty()) {
            section.setViewType(1006);

            contents.addAll(records.size() >= 4 ? records.subList(0, 3) : records);

            PersonalContent moreItem = new PersonalContent();
            moreItem.setForegroundResId(R.drawable.personal_history);
            moreItem.setContentName(getContext().getString(R.string.more));
            moreItem.setContentType(ContentBase.ContentType.HISTORY_MORE);

            contents.add(moreItem);
        } else {
            JSONObject json = PageFactory.readAssetJson(getContext(), "personal_default_layout.json");
            section.getData().setLayout(json);
            section.setViewType(1002);

            PersonalContent noRecord = new PersonalContent();
            noRecord.setForegroundResId(R.drawable.personal_history);
            noRecord.setContentName(getContext().getString(R.string.history_title));
            noRecord.setTitle(getContext().getString(R.string.history_des));
            noRecord.setBackgroundResId(1);
            noRecord.setContentType(ContentBase.ContentType.HISTORY_EMPTY);
            noRecord.setContentId("empty");

            contents.add(noRecord);
        }

        items.add(section);
    }

    private void addPersonalMenuSection() {
        MetroListData menuSection = new MetroListData();
        menuSection.setViewType(1002);
        menuSection.setTotal(0);

        JSONObject json = PageFactory.readAssetJson(getContext(), "personal_layout.json");
        menuSection.getData().setLayout(json);

        // Only cell ids listed in the layout become tiles, in layout order; unknown ids are
        // skipped.
        JSONArray cells = json.optJSONArray("cells");
        for (int i = 0; i < cells.length(); i++) {
            JSONObject item;
            item = cells.optJSONObject(i);
            String id = item.optString("id");

            PersonalContent page;
            switch (id) {
                case "address" -> {
                    page = new PersonalContent();
                    page.setContentName(getContext().getString(R.string.address));
                    page.setForegroundResId(R.drawable.personal_address);
                    page.setContentType(ContentBase.ContentType.ADDRESS);
                    page.setContentId("address");
                }

                case "about" -> {
                    page = new PersonalContent();
                    page.setContentName(getContext().getString(R.string.about));
                    page.setForegroundResId(R.drawable.personal_about);
                    page.setContentType(ContentBase.ContentType.ABOUT);
                    page.setContentId("about");
                    menuSection.getData().getContentList().add(page);
                    continue;
                }

                case "feedback" -> {
                    page = new PersonalContent();
                    // Reuses the about text and icon; only the content type and id differ.
                    page.setContentName(getContext().getString(R.string.about));
                    page.setForegroundResId(R.drawable.personal_about);
                    page.setContentType(ContentBase.ContentType.FEED_BACK);
                    page.setContentId("feedback");
                    menuSection.getData().getContentList().add(page);
                    continue;
                }

                case "login" -> {
                    page = new PersonalContent();
                    // Shows login when the user must log in, otherwise exit plus the logged-in
                    // phone number.
                    if (LoginInfoUtil.shouldLogin(getContext())) {
                        page.setContentName(getContext().getString(R.string.login));
                        page.setTitle("");
                        page.setForegroundResId(R.drawable.personal_login);
                    } else {
                        page.setContentName(getContext().getString(R.string.exit));
                        page.setTitle(LoginInfoUtil.getLoginPhoneNumber(getContext()));
                        page.setForegroundResId(R.drawable.personal_logined);
                    }
                    page.setBackgroundResId(1);
                    page.setContentType(ContentBase.ContentType.LOGIN);
                    page.setContentId("login");
                }

                default -> {
                    continue;
                }
            }

            menuSection.getData().getContentList().add(page);
        }
        items.add(menuSection);
    }

    private void applyData() {
        layoutHelper.setData(items);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        postInvalidate();
    }

    @Subscribe
    public void onEvent(String event) {
        Log.debug("PersonalPage", "on event :" + event);
        EventEnum eventEnum = EventEnum.parse(event);
        switch (eventEnum) {
            case EVENT_SELECT_TAB -> {
                this.clearFocus();
                this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                lastFocusView = null;
                lastFocusIndex = 0;
            }
        }
    }

    private void restoreFocus2() {
        // Keys are unblocked first, so every early return below still releases them.
        blockKeys = false;

        // Restores only when a restore was requested and the page is selected.
        if (!restoreFocusPending || !selected) return;

        if (!hasFocus() && !restoreFocusPending)
            return;

        restoreFocusPending = false;

        int childCount = getChildCount();
        // Clamps a stale index to the last child when there are fewer children now.
        if (childCount > 0 && lastFocusIndex >= childCount) {
            lastFocusIndex = childCount - 1;
        }

        int targetIndex = 0;
        if (lastFocusIndex != 0) {
            // nothing focusable above the first child: give up without scrolling
            for (int i = lastFocusIndex; ; i--) {
                if (i <= 0) {
                    return;
                }
                View candidate = getChildAt(i);
                View focusView = resolveFocusView(candidate);
                if (focusView != null) {
                    targetIndex = this.getLayoutManager().getPosition(candidate);
                    lastFocusView = focusView;
                    lastFocusIndex = targetIndex;
                    break;
                }
            }
        } else {
            lastFocusView = resolveFocusView(getChildAt(0));
        }

        // A non-zero target was found walking upward from the saved child; index 0 targets the
        // first child.
        jumpToPositionDelayed(targetIndex);
    }

    private void restoreSelection() {
        if (hasFocus()) setSelectedViewIndex(lastFocusIndex);
    }

    @Override
    protected View getTargetFocusView() {
        return lastFocusView;
    }

    private void resetFocusIndex() {
        lastFocusIndex = 0;
        lastFocusView = null;
    }

    private void rebuildSections() {
        // The HWB channel rebuilds everything; others keep the menu section and re-append the
        // record sections after it.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_HWB) {
            items.clear();
            addFavoriteSection();
            addHistorySection();
            addPersonalMenuSection();
        } else {
            // keeps only the menu section (total 0) before re-adding the record sections
            for (int i = items.size() - 1; i > 0; i--) {
                MetroListData section = (MetroListData) items.get(i);
                if (section.getTotal() != 0) {
                    items.remove(i);
                }
            }
            addFavoriteSection();
            addHistorySection();
        }
    }

    private void handleRecordChange(int delay) {
        // The changed flag is read once and reset, so one change triggers a single rebuild.
        boolean hasNewRecords = HFRecordManager.hasChanged();

        if (hasNewRecords || needsRefresh) {
            HFRecordManager.resetChanged();

            if (attached && hasNewRecords) {
                rebuildSections();
                // Descendant focus is blocked while the adapter is emptied so focus does not jump
                // onto vanishing views.
                if (hasFocus() || restoreFocusPending) {
                    this.blockDescendantFocus();
                }
                adapter.clearItems();
                postDelayed(() -> applyData(), delay);
                setRelayout(true);
            }

            blockKeys = true;
            // The restore runs 150 ms after the data is reapplied so the new children are laid
            // out.
            postDelayed(() -> restoreFocus2(), delay + 150);

            needsRefresh = false;
        }

        PersonalPageItem.refreshCurrentInstance();
    }

    @Override
    public void scrollToPosition(int newState) {
        super.scrollToPosition(newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A short delay lets focus handling that follows the idle state finish before the
            // saved index is reset to 0.
            this.postDelayed(this::resetFocusIndex, 10);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (blockKeys) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPageSelected(boolean selected) {
        super.onPageSelected(selected);
        if (selected) {
            handleRecordChange(150);
        } else {
            // Leaving the page saves the focused view and index for the next restore.
            restoreFocusPending = true;
            lastFocusView = getSelectView();
            lastFocusIndex = UIUtils.getChildIndex(this, lastFocusView);
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        restoreFocusPending = true;

        // The index survives stop and start through DataManager.
        if (DataManager.getInstance().get("last_focus_index") != null) {
            lastFocusIndex = (int) DataManager.getInstance().get("last_focus_index");
        }

        rebuildSections();
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        DataManager.getInstance().put("last_focus_index", lastFocusIndex);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        if (selected) {
            needsRefresh = true;
            restoreFocusPending = true;
            lastFocusView = getSelectView();
            lastFocusIndex = UIUtils.getChildIndex(this, lastFocusView);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Refreshes if a pause flagged it, or if records changed while this page is selected.
        if (needsRefresh || (HFRecordManager.hasChanged() && selected)) {
            handleRecordChange(10);
        }
    }

    @Override
    public String getPageName() {
        return getContext().getString(R.string.personal_page);
    }
}
