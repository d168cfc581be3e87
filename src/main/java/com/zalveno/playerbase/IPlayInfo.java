package com.zalveno.playerbase;

import com.zalveno.appbase.IView;

import java.util.List;

import org.json.JSONObject;

/**
 * One playable item. It also creates and releases the player used for its own data source.
 */
public interface IPlayInfo extends IView, IPlayerFactory {

    /**
     * A second callback, for results the item reports besides its own preparation.
     */
    void setExtraCallback(IPlayInfoCallback callback);

    IPlayInfo.Rate getRate();

    List<IPlayInfo.Rate> getRates();

    boolean selectRate(IPlayInfo.Rate rate);

    String getPlayUrl();

    /**
     * The URL of the given source index.
     */
    String getPlayUrl(int index);

    /**
     * The player's data source: the URL of the current index.
     */
    Object getDataSource();

    /**
     * Success or failure, with an ErrorType and a message, comes back through the callback.
     */
    void prepare(IPlayInfoCallback callback, boolean force);

    boolean isActive();

    boolean isLive();

    boolean isSeekable();

    /**
     * Progress from the controller: duration and position.
     */
    void setVideoSize(int duration, int position);

    int getStartPosition();

    void setStartPosition(int position);

    boolean hasRetriesLeft();

    String getContentName();

    String getAlias();

    Object getData();

    void setData(Object data);

    boolean canSkipAhead();

    /**
     * Records the item in the play history.
     */
    void sendNotify();

    /**
     * PlayActivityBase asks this before its own key handling whenever the item is not seekable.
     */
    boolean isPositionValid(int keyCode);

    void setActive(boolean active);

    boolean selectIndex(int index);

    int getCurrentIndex();

    /**
     * Called before the item's current program is shown.
     */
    void onAttach();

    boolean parseInfo(JSONObject json);

    String getTitle();

    String getTitle2();

    String getPlayId();

    List<IPlayInfo> getSubInfos();

    List<IPlayInfo> getChildInfos();

    String getName();

    void destroy();

    public interface IPlayInfoCallback {
        void onResult(IPlayInfo playInfo, boolean success, ErrorType errorType, String errorMessage);

    }

    /**
     * One selectable quality: the rate level plus the label shown for it.
     */
    class Rate {
        public int level;
        public String quality;

    }
}
