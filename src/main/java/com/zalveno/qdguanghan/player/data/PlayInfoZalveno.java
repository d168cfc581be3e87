/*
 * Single-item play info built from JSON: parseInfo stores content id, title, type and a direct
 * play URL, and getPlayUrl returns that URL for any index. prepare keeps the callback and reports
 * success from a timer 500 ms later, with no request made; calling prepare again or destroy
 * cancels a pending timer. Seekability follows the content type, while the selection, rate, child
 * and mask methods are inert.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IView;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayInfoZalveno extends PlayInfoBase implements IView {
    private String contentId;
    private String contentTitle;
    private ContentBase.ContentType contentType;
    /**
     * Returned by getPlayUrl for every index; set only by parseInfo.
     */
    private String playUrl;
    /**
     * Pending one-shot timer from prepare; cancelTimer cancels and clears it.
     */
    private Timer timer2;

    private GetSaleDetailData.Content content = null;

    public PlayInfoZalveno(Context context) {
        super(context);
    }

    @Override
    public String getPlayUrl(int index) {
        return playUrl;
    }

    @Override
    public boolean selectIndex(int index) {
        return false;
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
    public IPlayInfo.Rate getRate() {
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
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public boolean parseInfo(JSONObject jsonObj) {
        // A null object is rejected; missing keys become empty strings through optString, and the
        // type is whatever ContentType.fromValue maps the string to.
        if (jsonObj != null) {
            contentId = jsonObj.optString("contentId");
            contentTitle = jsonObj.optString("contentTitle");
            contentType = ContentBase.ContentType.fromValue(jsonObj.optString("contentType"));
            playUrl = jsonObj.optString("playUrl");
            return true;
        }
        return false;
    }

    @Override
    public String getPlayId() {
        return null;
    }

    @Override
    public String getTitle() {
        return contentTitle;
    }

    @Override
    public String getTitle2() {
        return null;
    }

    @Override
    public void setStartPosition(int startPosition) {
        // do nothing
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean bSpeedTest) {
        setCallback(callback);
        // Cancelling first means repeated prepare calls lead to one notification, from the latest
        // call.
        cancelTimer();
        timer2 = new Timer();
        timer2.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's thread, not the caller's.
                notifyResult(true, ErrorType.UNKOWN_ERROR, "");
            }
        }, 500);
    }

    @Override
    public boolean isSeekable() {
        // Only LIVE and LIVECHANNEL are not seekable; any other type, including null before
        // parsing, counts as seekable.
        return contentType != ContentBase.ContentType.LIVE && contentType != ContentBase.ContentType.LIVECHANNEL;
    }

    @Override
    public boolean hasRetriesLeft() {
        return false;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public List<IPlayInfo> getChildInfos() {
        return null;
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {
        // do nothing
    }

    @Override
    public String getContentName() {
        return null;
    }

    private void cancelTimer() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Stops a pending prepare timer so no result is sent after destroy.
        cancelTimer();
    }

}
