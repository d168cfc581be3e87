/*
 * Play info that carries no data: every getter returns null, false or 0, and parseInfo rejects all
 * input. prepare, setStartPosition, sendNotify and the mask and video-size hooks are empty, so
 * prepare never invokes the callback it is given. Only destroy does work, by passing through to
 * the base class.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IView;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;

import java.util.List;

import org.json.JSONObject;

public class PlayInfoChannelData extends PlayInfoBase implements IView {

    public PlayInfoChannelData(Context context) {
        super(context);
    }

    @Override
    public String getPlayUrl(int index) {
        // Gives null, not an empty string, so callers must check for null before using the URL.
        return null;
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean bSpeedTest) {

    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public boolean selectIndex(int index) {
        // There are no children, so selection always reports no change.
        return false;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public boolean hasRetriesLeft() {
        return false;
    }

    @Override
    public List<IPlayInfo> getChildInfos() {
        return null;
    }

    @Override
    public List<IPlayInfo.Rate> getRates() {
        return null;
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        return false;
    }

    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public IPlayInfo.Rate getRate() {
        return null;
    }

    @Override
    public boolean parseInfo(JSONObject jsonObj) {
        // Returning false tells the caller the JSON was not accepted, whatever it contains.
        return false;
    }

    @Override
    public String getPlayId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public void setStartPosition(int startPosition) {

    }

    @Override
    public void sendNotify() {

    }

    @Override
    public void destroy() {
        // Kept so base-class cleanup still runs for this info.
        super.destroy();
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {

    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public String getTitle2() {
        return null;
    }

    @Override
    public String getContentName() {
        return null;
    }
}
