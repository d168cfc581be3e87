/*
 * Root of the live TV tree: its children are one category per menu item, each holding channels,
 * and shouldDelegate makes getActivePlayInfo and createPlayer reach the selected channel through
 * the selected category. playNext and playPrevious step within a category and cross into the
 * neighbouring category at its ends, wrapping around the category list. loadCategories restores
 * the last category and channel from the "sp_live_history" preferences. setMaskChildren adds the
 * live channel, bottom and loading masks, then passes the list on to the active channel.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IExtMediaPlayer;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.NumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveBottomMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveChannelMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveLoadingMask;

import java.util.List;

public class PlayInfoLiveChannel extends PlayInfoArrayBase {
    /**
     * Read again by loadCategories, which uses only the seriesId and groupId keys.
     */
    private SharedPreferences historyPrefs;
    private PlayLiveBottomMask bottomMask = null;
    private PlayLiveChannelMask channelMask;
    private PlayLiveLoadingMask loadingMask = null;

    public PlayInfoLiveChannel(Context context) {
        super(context);
        historyPrefs = context.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    protected boolean shouldDelegate() {
        // Lets getActivePlayInfo descend from the category to its channel.
        return true;
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {
        super.setMaskChildren(children);
        // A new channel mask is added on every call, while the bottom and loading masks are
        // created once and then reused.
        channelMask = new PlayLiveChannelMask(getContext());
        children.add(channelMask);
        if (bottomMask == null) {
            bottomMask = new PlayLiveBottomMask(getContext());
            children.add(bottomMask);
        }
        if (loadingMask == null) {
            loadingMask = new PlayLiveLoadingMask(getContext());
            children.add(loadingMask);
        }
        // Number-key input is switched off whenever the masks are set up.
        NumberKeyboardMask.setEnableKey(false);
        // Passes the same list to the active channel so it can add its own masks.
        IPlayInfo info = getActivePlayInfo();
        if (info instanceof PlayInfoBase) {
            ((PlayInfoBase) info).setMaskChildren(children);
        }
    }

    @Override
    public IPlayInfo getNextPlayInfo() {
        PlayInfoArrayBase category = getActiveCategory();
        // Returns null when the current child is not a category.
        if (category == null) {
            return category;
        }
        IPlayInfo info = null;
        // At a category's last channel the result is the first channel of the next category,
        // wrapping to the first; e.g. at index 9 of 10 in category 2 it is index 0 of category 3,
        // or null if that category is still empty.
        if (category.getCurrentIndex() >= category.getPlayInfos().size() - 1) {
            PlayInfoArrayBase root = (PlayInfoArrayBase) super.getNextPlayInfo();
            info = root.getPlayInfoAt(0);
        } else {
            info = category.getNextPlayInfo();
        }
        return info;
    }

    @Override
    public void playNext() {
        Log.d("PlayInfoLiveChannel", "switchNextPlayInfo...");
        IPlayInfo info = getCurrent();
        // Stepping needs a category as the current child; otherwise nothing happens.
        if (!(info instanceof PlayInfoArrayBase)) {
            return;
        }
        PlayInfoArrayBase arrayInfo = (PlayInfoArrayBase) info;
        // For an empty category, index 0 is at least size - 1 = -1 and counts as the last one.
        if (arrayInfo.getCurrentIndex() >= arrayInfo.getPlayInfos().size() - 1) { // In last sub info?
            int index = getCurrentIndex() + 1;
            if (index >= getPlayInfos().size()) {
                index = 0;
            }
            selectIndex(index);
            PlayInfoArrayBase newInfo = (PlayInfoArrayBase) getCurrent();
            // The new category's first channel is selected explicitly, so playback starts there
            // rather than at that category's remembered index.
            newInfo.selectIndex(0);
        } else { // Not in last sub info, play next sub
            arrayInfo.playNext();
        }
    }

    @Override
    public void playPrevious() {
        Log.d("PlayInfoLiveChannel", "switchPrevPlayInfo...");
        IPlayInfo info = getCurrent();
        if (!(info instanceof PlayInfoArrayBase)) {
            return;
        }
        PlayInfoArrayBase arrayInfo = (PlayInfoArrayBase) info;
        // At the first channel, moving back selects the previous category, wrapping to the last,
        // and its last channel; e.g. from channel 0 of category 0 among 4 categories, playback
        // goes to the last channel of category 3.
        if (arrayInfo.getCurrentIndex() == 0) { // In first sub info?
            int index = getCurrentIndex() - 1;
            if (index < 0) {
                index = getPlayInfos().size() - 1;
            }
            selectIndex(index);
            PlayInfoArrayBase newInfo = (PlayInfoArrayBase) getCurrent();
            newInfo.selectIndex(newInfo.getPlayInfos().size() - 1);
        } else { // Not in first sub info, play previous sub
            arrayInfo.playPrevious();
        }
    }

    public void loadCategories(List<GetMenuData.Menu> items) {
        // Replaces all categories; each new category starts its own content request in its
        // constructor.
        playInfos.clear();
        for (int i = 0; i < items.size(); i++) {
            GetMenuData.Menu item = items.get(i);
            PlayInfoLiveCategory category = new PlayInfoLiveCategory(getContext(), item);
            playInfos.add(category);
        }
        historyPrefs = getContext().getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
        // groupId picks the category and seriesId the channel within it; the channel is selected
        // later, once that category's list arrives.
        String id = historyPrefs.getString("seriesId", "");
        String categoryId = historyPrefs.getString("groupId", "");
        for (int i = 0; i < playInfos.size(); i++) {
            PlayInfoLiveCategory category = (PlayInfoLiveCategory) playInfos.get(i);
            if (categoryId.equals(category.getName())) {
                // Only the first category whose menu id matches is selected.
                selectIndex(i);
                category.setPendingContentId(id);
                break;
            }
        }
    }

    public boolean isChannelMaskShown() {
        // False until setMaskChildren has created the mask.
        return channelMask != null ? channelMask.isShown() : false;
    }

    public void showChannelMask() {
        if (channelMask != null) {
            channelMask.showMask();
        }
    }

    private PlayInfoArrayBase getActiveCategory() {
        IPlayInfo info = getCurrent();
        if (info instanceof PlayInfoArrayBase) {
            return (PlayInfoArrayBase) info;
        } else {
            return null;
        }
    }

    @Override
    public IExtMediaPlayer createPlayer(Object userData) {
        // The active channel creates the player; the base class does so only when no channel is
        // resolved.
        if (getActivePlayInfo() != null) {
            return getActivePlayInfo().createPlayer(userData);
        } else {
            return super.createPlayer(userData);
        }
    }
}
