/*
 * Abstract base for playable content items. parseInfo reads id, name, type, source index, rate
 * level and start position from JSON on top of the base parse; on the CHANNEL_JSYD channel it also
 * resumes from the saved history record and starts a periodic report timer. On that channel,
 * seekable builds without the "live" OEM property are multi-part: notifyResult then holds back the
 * result and either builds a VOD URL locally in debug builds or sends PLAY_AUTH through the OEM
 * layer, with onPlayAuth taking the authorized URL. In that mode getDataSource returns
 * resolvedUrl, otherwise the raw source. On that channel destroy abandons the authorization and
 * stops the timer.
 */
package com.zalveno.qdguanghan.player.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.utils.StringUriEx;
import com.zalveno.oem.OEMManager;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayActivityBase;
import com.zalveno.qdguanghan.BuildConfig;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.RecommendActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayInfoContent extends PlayInfoNull {

    protected String contentId = "";
    protected String contentName = "";
    protected ContentBase.ContentType contentType = ContentBase.ContentType.UNKNOWN;
    /**
     * Kept at 1 or more by parseInfo, and returned by getCurrentIndex.
     */
    protected int sourceIndex = 0;
    /**
     * Null until parseInfo builds it from tagRate.
     */
    protected IPlayInfo.Rate rate = null;
    protected int startPosition = 0;
    protected String extra1 = "";
    protected String extra2 = "";
    protected String extra3 = "";
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    /**
     * Authorized or locally built play URL, used as the data source in multi-part mode; null until
     * onPlayAuth or buildPlayUrl sets it.
     */
    protected Object resolvedUrl;
    /**
     * Created by startReportTimer and cancelled by destroy or by a restart, so at most one timer
     * runs per info.
     */
    private Timer reportTimer;

    public PlayInfoContent(Context context) {
        super(context);
    }

    @Override
    public int getCurrentIndex() {
        return this.sourceIndex;
    }

    @Override
    public IPlayInfo.Rate getRate() {
        return rate;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public String getContentName() {
        return contentName;
    }

    @Override
    public boolean parseInfo(JSONObject jsonObj) {
        // The extra fields are read only if the base parse accepts the object; otherwise nothing
        // changes and false is returned.
        if (super.parseInfo(jsonObj)) {
            contentId = jsonObj.optString("contentId");
            contentName = jsonObj.optString("contentName");
            contentType = ContentBase.ContentType.fromValue(jsonObj.optString("contentType"));
            sourceIndex = jsonObj.optInt("sourceIndex", 1);
            // A missing, zero or negative sourceIndex becomes 1, e.g. -3 gives 1; in the same way
            // a negative start position becomes 0 below.
            sourceIndex = Math.max(sourceIndex, 1);
            rate = new IPlayInfo.Rate();
            // A missing tagRate gives level 0.
            rate.level = jsonObj.optInt("tagRate", 0);
            startPosition = jsonObj.optInt("startPosition", 0);
            startPosition = Math.max(startPosition, 0);
            // resume from the saved playback record when no start position was given
            if (startPosition == 0 && Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
                HFRecordContent record = HFRecordManager.getHistoryRecord(getContext(), contentId);
                Log.d("PlayInfoContent", "content id: " + contentId + " content null:" + (record == null));
                // The saved position is used only when it is made of digits; e.g. "125" gives 125,
                // while "-5" or "12.5" keeps the start at 0.
                if (record != null && record.getPosition() != null && TextUtils.isDigitsOnly(record.getPosition())) {
                    startPosition = Integer.parseInt(record.getPosition());
                    Log.d("PlayInfoContent", "start position: " + startPosition);
                }
                // The timer starts whenever no start position was given on this channel, even when
                // no record is found.
                startReportTimer();
            }
            extra1 = jsonObj.optString("extra1");
            extra2 = jsonObj.optString("extra2");
            extra3 = jsonObj.optString("extra3");
            return true;
        }
        return false;
    }

    @Override
    protected boolean isMultiPart() {
        // Multi-part needs all three at once: CHANNEL_JSYD, no "live" OEM property, and a seekable
        // subclass; otherwise the base class decides.
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD &&
                !OEMManager.isProperty("live") && isSeekable()) {
            return true;
        }
        return super.isMultiPart();
    }

    @Override
    public String getName() {
        return contentId;
    }

    @Override
    protected void notifyResult(final boolean bSuccess, final ErrorType error, final String details) {
        Object source = super.getDataSource();
        // In multi-part mode the incoming success flag, error and details are not forwarded; the
        // outcome comes from the debug URL build or from the authorization answer.
        if (isMultiPart() && source != null) {
            // The raw source is treated as a string URL here.
            String url = (String) super.getDataSource();
            JSONObject data = new JSONObject();
            try {
                data.put("playUrl", url);
                data.put("contentName", getContentName());
                data.put("contentId", getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Debug builds skip authorization: the VOD URL is put together locally and success is
            // reported at once.
            if (BuildConfig.DEBUG) {
                buildPlayUrl(url);
                super.notifyResult(true, ErrorType.UNKOWN_ERROR, "");
            } else {
                // Release builds send playUrl, contentName and contentId to PLAY_AUTH, with a
                // ContentCallback holding this info and the URL.
                OEMManager.invoke("PLAY_AUTH", data, new ContentCallback(this, url));
            }
        } else {
            super.notifyResult(bSuccess, error, details);
        }
    }

    @Override
    public Object getDataSource() {
        // In multi-part mode callers get resolvedUrl, which stays null until the authorization or
        // the debug build has set it.
        if (isMultiPart()) {
            return resolvedUrl;
        } else {
            return super.getDataSource();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            // Hands the raw source, not resolvedUrl, to ABANDON_AUTH by calling
            // super.getDataSource, which bypasses the override above.
            OEMManager.invoke("ABANDON_AUTH", super.getDataSource(), null);
            cancelReportTimer();
        }
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void sendNotify() {
        // do nothing
    }

    protected Object getRawUrl() {
        // Gives subclasses the unresolved source even in multi-part mode.
        return super.getDataSource();
    }

    protected boolean handleProtocolError(IProtocol protocol) {
        ModelBase model = (ModelBase) protocol.getModel();
        // Codes 1601 and 1602 count as handled and return true; when the context is a play
        // activity it is also finished and the recommendation screen is opened.
        if (model.getCode() == 1601 || model.getCode() == 1602) {
            Activity activity = (Activity) getContext();
            if (activity instanceof PlayActivityBase) {
                activity.finish();
                Intent intent = new Intent(getContext(), RecommendActivity.class);
                getContext().startActivity(intent);
            }
            return true;
        }
        return false;
    }

    protected String convertQuality(String quality) {
        // Outside mainland builds the three Chinese quality labels are replaced with SD, HD and
        // UHD; an empty or null quality is returned as given.
        if (!AppUtils.isMainland() && !TextUtils.isEmpty(quality)) {
            quality = quality.replace("标清", "SD")
                    .replace("高清", "HD")
                    .replace("超清", "UHD");
        }
        return quality;
    }
    
    @Override
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * The PLAY_AUTH answer: the authorized URL, or null when playback is refused.
     */
    void onPlayAuth(String url) {
        // Stored before notifying, so getDataSource already returns the new URL when listeners
        // react; null reports an AUTH_ERROR failure.
        resolvedUrl = url;
        if (url != null) {
            super.notifyResult(true, ErrorType.UNKOWN_ERROR, "");
        } else {
            super.notifyResult(false, ErrorType.AUTH_ERROR, "");
        }
    }

    private void buildPlayUrl(String url) {
        // Builds the configured VOD base, then the zp parameter, "/", and the zm parameter; e.g.
        // base "B" with zp=a and zm=b.mp4 gives "Ba/b.mp4".
        StringUriEx urlEx = new StringUriEx(url);
        StringBuilder builder = new StringBuilder();
        builder.append(Config.getInstance().getVodUrl());
        builder.append(urlEx.getParameter("zp"));
        builder.append("/");
        builder.append(urlEx.getParameter("zm"));
        resolvedUrl = builder.toString();
    }

    private void startReportTimer() {
        Log.d("PlayInfoContent", "startReportTimer...");
        // Cancelling first keeps a second parse from leaving an earlier timer running.
        cancelReportTimer();
        reportTimer = new Timer();
        // First call after 1 second, then every 30 minutes (30 × 60 × 1000 ms); sendNotify runs on
        // the timer's thread and does nothing in this class.
        reportTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("PlayInfoContent", "sendNotify...");
                sendNotify();
            }
        }, 1000, 30 * 60 * 1000);
    }

    private void cancelReportTimer() {
        if (reportTimer != null) {
            reportTimer.cancel();
            reportTimer = null;
        }
    }
}
