/*
 * Holds an ordered list of child play infos with one current selection, and forwards most
 * play-info queries (URL, title, rate, play id, start position) to the selected child. selectIndex
 * moves the active flag from the old child to the new one. playNext and playPrevious wrap around
 * the ends of the list and go through selectIndex. prepare resolves currentInfo from currentIndex
 * when nothing is selected yet, so the child at the index is prepared even without a prior
 * selection. Subclasses that return true from shouldDelegate let getActivePlayInfo descend through
 * nested arrays to a leaf.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IProtocol;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;

import java.util.ArrayList;
import java.util.List;

public class PlayInfoArrayBase extends PlayInfoNull implements IPlayInfoArray {
    /**
     * Owned by this array: destroy destroys every entry and then empties the list.
     */
    protected List<IPlayInfo> playInfos       = new ArrayList<IPlayInfo>();
    /**
     * May point outside the list; getPlayInfoAt then yields null rather than throwing.
     */
    protected int             currentIndex    = 0;
    /**
     * Cached child for currentIndex; it stays null until selectIndex or prepare resolves it, and
     * while it is null the getters below return empty strings or null.
     */
    protected IPlayInfo       currentInfo     = null;

    public PlayInfoArrayBase(Context context) {
        super(context);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // do nothing
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // do nothing
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // do nothing
    }

    @Override
    public String getPlayUrl(int index) {
        return currentInfo != null ? currentInfo.getPlayUrl(index) : "";
    }

    @Override
    public IPlayInfo getCurrent() {
        return getPlayInfoAt(currentIndex);
    }

    @Override
    public String getTitle() {
        return currentInfo != null ? currentInfo.getTitle() : "";
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public void sendNotify() {
        // do nothing
    }

    @Override
    public boolean selectIndex(int index) {
        // Reselection runs when the index changes or when nothing is selected yet; picking the
        // already selected index only marks it active again and returns false.
        if (currentIndex != index || currentInfo == null) {
            this.currentIndex = index;
            // The previous child is deactivated only when the new index is below the list size.
            if (index < playInfos.size() && currentInfo != null) {
                currentInfo.setActive(false);
            }
            currentInfo = getPlayInfoAt(index);
            if (currentInfo != null) {
                currentInfo.setActive(true);
                // True only when a real child became active; an out-of-range index leaves
                // currentInfo null and returns false.
                return true;
            }
            return false;
        }
        currentInfo.setActive(true);
        return false;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    public IPlayInfo getPlayInfoAt(int index) {
        // Bounds-checked lookup: negative or too-large indexes give null.
        return (index >= 0 && index < playInfos.size()) ? playInfos.get(index) : null;
    }

    @Override
    public IPlayInfo.Rate getRate() {
        return currentInfo != null ? currentInfo.getRate() : null;
    }

    @Override
    public boolean selectRate(Rate rate) {
        // Goes through the active, possibly nested, info rather than currentInfo, so with
        // delegation on the rate change reaches the leaf.
        IPlayInfo info = getActivePlayInfo();
        return info != null ? info.selectRate(rate) : false;
    }

    @Override
    public List<IPlayInfo> getPlayInfos() {
        return playInfos;
    }

    @Override
    public String getTitle2() {
        return currentInfo != null ? currentInfo.getTitle2() : "";
    }

    @Override
    public String getPlayId() {
        return currentInfo != null ? currentInfo.getPlayId() : "";
    }

    @Override
    public void destroy() {
        super.destroy();
        // Each child is destroyed before the list is cleared, so entries must not be reused
        // afterwards.
        for (int i = 0; i < playInfos.size(); i++) {
            IPlayInfo base = playInfos.get(i);
            base.destroy();
        }
        playInfos.clear();
    }

    @Override
    public void setStartPosition(int startPosition) {
        IPlayInfo info = getActivePlayInfo();
        if (info != null) {
            info.setStartPosition(startPosition);
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        // do nothing
    }

    protected boolean shouldDelegate() {
        return false;
    }

    @Override
    public IPlayInfo getActivePlayInfo() {
        // Recurses while each level delegates and its current child is itself an array; a
        // non-array child ends the descent.
        if (shouldDelegate() && currentInfo instanceof PlayInfoArrayBase) {
            return ((PlayInfoArrayBase) currentInfo).getActivePlayInfo();
        } else {
            return currentInfo;
        }
    }

    public IPlayInfo getNextPlayInfo() {
        // Wraps to 0 past the last entry; for an empty list index 0 gives null.
        int index = currentIndex + 1;
        if (index >= playInfos.size()) {
            index = 0;
        }
        return getPlayInfoAt(index);
    }

    public void playNext() {
        int index = currentIndex + 1;
        if (index >= playInfos.size()) {
            index = 0;
        }
        selectIndex(index);
    }

    public void playPrevious() {
        // Stepping back from 0 wraps to the last entry; for an empty list this becomes -1, and
        // selectIndex then finds no child.
        int index = currentIndex - 1;
        if (index < 0) {
            index = playInfos.size() - 1;
        }
        selectIndex(index);
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean bSpeedTest) {
        // Before the first selection, the child at currentIndex (0 by default) is picked here.
        if (currentInfo == null) {
            currentInfo = getCurrent();
        }
        if (currentInfo != null) {
            currentInfo.prepare(callback, bSpeedTest);
            currentInfo.setActive(true);
        }
    }
}
