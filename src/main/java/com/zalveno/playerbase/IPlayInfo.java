package com.zalveno.playerbase;

import com.zalveno.appbase.IView;

import java.util.List;

import org.json.JSONObject;

/**
 * One playable item. It also creates and releases the player used for its own data source.
 */
public interface IPlayInfo extends IView, IPlayerFactory {

    void addCallback(IPlayInfoCallback callback);

    IPlayInfo.Rate getCurrentRate();

    List<IPlayInfo.Rate> getRates();

    boolean setRate(IPlayInfo.Rate rate);

    String getPlayUrl();

    /**
     * Success or failure, with an ErrorType and a message, comes back through the callback.
     */
    void load(IPlayInfoCallback callback, boolean forceReload);

    boolean isLoaded();

    boolean isLiveStream();

    boolean isSeekable();

    void updatePosition(int position, int total);

    int getLastPosition();

    boolean isFinished();

    String getDescription();

    String getImageUrl();

    Object getExtra();


    boolean isPlayable();

    void release();

    /**
     * PlayActivityBase asks this before its own key handling whenever the item is not playable.
     */
    boolean isKeyHandled(int keyCode);

    void setPrepared(boolean ready);

    String getUrl(int index);

    boolean isAvailable(int index);

    void refresh();

    int getDuration();

    boolean parse(JSONObject json);

    String getTitle();

    List<IPlayInfo> getRelatedInfos();

    String getId();

    Object getTag();

    String getName();

    void destroy();

    void setCurrentIndex(int index);

    List<IPlayInfo> getEpisodes();

    String getContentType();

    void setExtra(Object extra);

    public interface IPlayInfoCallback {
        void onPlayInfoResult(IPlayInfo playInfo, boolean success, ErrorType errorType, String errorMessage);

    }

    /**
     * One selectable quality: the bitrate value plus the label shown for it.
     */
    class Rate {
        public int bitrate;
        public String label;

    }
}
