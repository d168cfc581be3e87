/*
 * Play info that never becomes playable: prepare stores the callback and at once reports failure
 * with an unknown error. Every protocol callback is ignored. Only index 1 is accepted, matching
 * the fixed current index of 1.
 */
package com.zalveno.qdguanghan.player.data;

import com.zalveno.appbase.IProtocol;
import com.zalveno.playerbase.ErrorType;

import org.json.JSONObject;

public class PlayInfoP2P extends PlayInfoNull {

    protected PlayInfoP2P()
    {
        // Passes a null context to the base class.
        super(null);
    }

    private String playUrl;

    @Override
    public String getPlayUrl(int srcIdx) {
        return playUrl;
    }

    @Override
    public int getCurrentIndex() {
        return 1;
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public String getContentName() {
        return null;
    }

    @Override
    public void sendNotify() {

    }

    @Override
    public boolean selectIndex(int serie) {
        return serie == 1;
    }

    @Override
    public Rate getRate() {
        return null;
    }

    @Override
    public boolean parseInfo(JSONObject obj) {
        // Overrides the base null check, so even a null object is accepted.
        return true;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }
    @Override
    public String getPlayId() {
        return null;
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean skipCache) {
        setCallback(callback);
        notifyResult(false, ErrorType.UNKOWN_ERROR, null);
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {

    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {

    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {

    }

}
