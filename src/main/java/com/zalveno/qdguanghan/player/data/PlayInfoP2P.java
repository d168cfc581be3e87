package com.zalveno.qdguanghan.player.data;

import com.zalveno.appbase.IProtocol;
import com.zalveno.playerbase.ErrorType;

import org.json.JSONObject;

/**
 * Placeholder source that always reports failure on request and plays whatever playUrl holds.
 */
public class PlayInfoP2P extends PlayInfoNull {

    protected PlayInfoP2P()
    {
        // No context is passed, so getContext() in the base sees null.
        super(null);
    }

    private String playUrl;

    @Override
    public String getUrlAt(int srcIdx) {
        return playUrl;
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getContentName() {
        return null;
    }

    @Override
    public void saveHistory() {

    }

    @Override
    public boolean selectSerie(int serie) {
        // Only serie 1 is accepted.
        return serie == 1;
    }

    @Override
    public Rate getCurrentRate() {
        return null;
    }

    @Override
    public boolean parseInfo(JSONObject obj) {
        return true;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }
    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public void requestPlayInfo(IPlayInfoCallback callback, boolean skipCache) {
        setCallback(callback);
        // Fails at once with an unknown error; the callback must be set first so the result
        // reaches it.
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
