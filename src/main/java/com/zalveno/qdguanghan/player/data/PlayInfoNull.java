/*
 * Abstract base that gives a play info do-nothing defaults: empty names, start position 0,
 * seekable, no rates and no children. It builds an AppBaseHandler with itself as the callback.
 * Subclasses reach that handler through getHandler and pass it to their requests. createPlayInfos
 * turns a content list into child play infos through PlayInfoFactory.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public abstract class PlayInfoNull extends PlayInfoBase implements IAppBaseCallback {

    /**
     * Decremented on every hasRetriesLeft call.
     */
    private int retryCount = 3;

    private AppBaseHandler handler;

    public PlayInfoNull(Context context) {
        super(context);
        handler = new AppBaseHandler(this);
        Log.debug("PlayInfoNull", "create...");
    }

    @Override
    public void setStartPosition(int seconds) {

    }

    @Override
    public boolean hasRetriesLeft() {
        // Post-decrement: the first three calls see 3, 2 and 1 and return true; the fourth and
        // later return false while the count keeps falling below zero.
        return retryCount-- > 0;
    }

    @Override
    public String getContentName() {
        return "";
    }

    @Override
    public String getTitle2() {
        return "";
    }

    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {

    }

    @Override
    public boolean selectRate(Rate rate) {
        return false;
    }

    @Override
    public boolean parseInfo(JSONObject obj) {
        // Accepts any non-null object without reading it.
        return obj != null;
    }

    @Override
    public List<Rate> getRates() {
        return Collections.emptyList();
    }

    protected List<IPlayInfo> createPlayInfos(List<GetContentListData.Content> channelList) {
        List<IPlayInfo> list = new ArrayList<>();
        // Entries for which the factory returns null are skipped, so the result can be shorter
        // than the input; a null input list throws.
        for (GetContentListData.Content channel : channelList) {
            IPlayInfo info = PlayInfoFactory.getInstance().createPlayInfo(getContext(), channel);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    protected AppBaseHandler getHandler() {
        return handler;
    }

    @Override
    public List<IPlayInfo> getChildInfos() {
        return Collections.emptyList();
    }
}
