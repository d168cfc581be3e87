/*
 * Play info for a sale item. prepare requests the item's sale detail. The response chooses a rate
 * tag and a series inside it, builds child play infos from the detail's content list and reports
 * success to the callback. Alias and name come from the loaded detail and fall back to inherited
 * PlayInfoContent fields before it arrives. The QR view and float layer are filled from the detail
 * whichever of them appears first, and favorites and watch history go through HFRecordManager
 * keyed by content id.
 */
package com.zalveno.qdguanghan.player.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.activity.MainActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.ui.FloatLayerView;
import com.zalveno.qdguanghan.player.ui.TvShoppingQr;
import com.zalveno.qdguanghan.player.ui.TvShoppingSimpleBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class PlayInfoSale extends PlayInfoContent implements IFavorite {

    private TvShoppingQr shoppingQr;
    private TvShoppingSimpleBanner shoppingBanner;
    private FloatLayerView floatLayer;
    private GetSaleDetail saleDetailRequest;
    private List<IPlayInfo> playInfos;

    /**
     * Null until the sale-detail request succeeds; getAlias, getContentName and the favorite
     * methods fall back to inherited fields while it is null.
     */
    private GetSaleDetailData saleDetail = null;
    /**
     * Set by selectRate from the rate tags; selectIndex searches only this tag's series, so a rate
     * must be selected first.
     */
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag selectedTag = null;
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie selectedSerie = null;
    private boolean favoriteEnabled = true;
    /**
     * Cached by setMaskChildren; appContext is only stored for a MainActivity context and is
     * reused to build the float layer when getContext() is null.
     */
    private Activity activity;
    private Context appContext;
    /**
     * Context given to the constructor; every record storage call uses it.
     */
    private Context hostContext;
    private Timer timer;


    public PlayInfoSale(Context context) {
        super(context);
        this.hostContext = context;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Takes the record from the sale detail when loaded, otherwise from the inherited id, name and
     * type. The series id is "1" except on CHANNEL_JSYD, where it becomes the raw URL and extra1
     * is also stored as extra info.
     */
    private void recordHistory(String historyType) {
        HFRecordContent history;
        if (saleDetail != null) {
            history = HFRecordContent.fromSaleDetail(historyType, saleDetail.getContent());
        } else {
            history = new HFRecordContent();
            history.setRecordType(historyType);
            history.setContentId(contentId);
            history.setContentName(contentName);
            history.setContentType(contentType);
        }
        history.setSeriesId("1");
        if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_JSYD) {
            history.setSeriesId((String) getRawUrl());
            history.setExtraInfo(extra1);
        }
        history.setExtra1(extra1);
        history.setExtra2(extra2);
        history.setExtra3(extra3);
        history.setPosition(String.valueOf(videoHeight));
        history.setDuration(String.valueOf(videoWidth));
        HFRecordManager.saveRecordWithReport(hostContext, history, true);
    }

    @Override
    public String getPlayUrl(int srcIdx) {
        // Empty string when no series was matched, e.g. when the requested rate had no tag.
        return selectedSerie != null ? selectedSerie.getPlayUrl() : "";
    }

    @Override
    public String getAlias() {
        return saleDetail != null ? saleDetail.getContent().getContentId() : contentId;
    }

    @Override
    public String getContentName() {
        return saleDetail != null ? saleDetail.getContent().getContentName() : contentName;
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean skipCache) {

        // Any pending request is released first so only the newest is kept; its result arrives
        // through onProtocolSucceed or onProtocolFailed.
        if (saleDetailRequest != null) {
            saleDetailRequest.release();
            saleDetailRequest = null;
        }

        setCallback(callback);
        saleDetailRequest = new GetSaleDetail(getContext(), Config.getInstance());
        saleDetailRequest.setContentId(contentId).execute(getHandler());

    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetSaleDetail) {
            saleDetail = (GetSaleDetailData) protocol.getModel();
            // Order matters: selectRate sets selectedTag, which selectIndex then searches, so
            // getPlayUrl has its series before the callback is told of success.
            selectRate(rate);
            selectIndex(sourceIndex);
            // Child infos are built before notifyResult, so getChildInfos returns them from then
            // on.
            playInfos = createPlayInfos(saleDetail.getContentList());
            notifyResult(true, ErrorType.UNKOWN_ERROR, "");
            if (shoppingQr != null) {
                shoppingQr.setContent(saleDetail.getContent());
            }

            if (shoppingBanner != null) {
                shoppingBanner.setContent(saleDetail.getContent());
            }

            if (floatLayer != null && saleDetail.getContent() != null) {
                floatLayer.setFloatLayerUrl(saleDetail.getContent().getFloatLayerUrl());
            }
        }
    }

    @Override
    public boolean selectIndex(int index) {
        // Picks the first series whose index equals the argument; when no tag is chosen or nothing
        // matches, it returns false and keeps the earlier selection.
        if (selectedTag != null) {
            for (GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie serie : selectedTag.getSeries()) {
                if (serie.getIndex() == index) {
                    selectedSerie = serie;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean parseInfo(JSONObject obj) {
        return super.parseInfo(obj);
    }

    @Override
    public boolean selectRate(Rate rate) {

        // Updates the shared rate to the matched tag's rate and name; the result is false even on
        // a match.
        if (saleDetail != null) {
            // The tag is looked up by the requested rate level; when none matches, selectedTag and
            // the shared rate keep their earlier values.
            GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = saleDetail.getContent().getTvPlayUrlTags()
                    .getTag(rate.level);
            if (tag != null) {
                selectedTag = tag;
                this.rate.level = tag.getRate();
                this.rate.quality = selectedTag.getName();
            }
        }

        return false;
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {
        // Does not call super, so only the QR view and float layer are added, each filled at once
        // if the detail has already arrived.
        shoppingQr = new TvShoppingQr(getContext());
        if (saleDetail != null) {
            shoppingQr.setContent(saleDetail.getContent());
        }
        children.add(shoppingQr);

        if (null != getContext()) {
            floatLayer = new FloatLayerView(getContext());
            try {
                // A non-Activity context makes the cast throw; the exception is caught and
                // activity keeps its earlier value.
                activity = (Activity) getContext();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (activity instanceof MainActivity) {
                appContext = getContext();
            }
        } else {
            // With no context, the float layer is built from appContext saved by an earlier call
            // with a MainActivity context, which may still be null.
            floatLayer = new FloatLayerView(appContext);
        }
        if (floatLayer != null && saleDetail != null && saleDetail.getContent() != null) {
            floatLayer.setFloatLayerUrl(saleDetail.getContent().getFloatLayerUrl());
        }
        children.add(floatLayer);
    }

    @Override
    public void destroy() {
        super.destroy();
        shoppingQr = null;
        shoppingBanner = null;
        floatLayer = null;
        cancelTimer();
        // Each child info built in onProtocolSucceed is destroyed before the list is dropped.
        if (playInfos != null) {
            for (IPlayInfo playInfo : playInfos) {
                playInfo.destroy();
            }

            playInfos.clear();
            playInfos = null;
        }

        if (saleDetailRequest != null) {
            saleDetailRequest.release();
            saleDetailRequest = null;
        }
    }

    @Override
    public void addFavorite() {
        // With favorites disabled this does nothing; isFavoriteSupported reports the same flag.
        if (!favoriteEnabled)
            return;
        recordHistory("favorite");
    }

    @Override
    public String getPlayId() {
        return "";
    }

    @Override
    public List<Rate> getRates() {
        // One rate per tag: level is the tag's rate and quality its converted name; without a
        // detail or tag set, the parent's rates are returned.
        if (saleDetail != null) {
            GetSaleDetailData.Content.TvPlayUrlTags tags = saleDetail.getContent().getTvPlayUrlTags();
            if (tags != null) {
                List<IPlayInfo.Rate> rates = new ArrayList<Rate>();
                for (GetSaleDetailData.Content.TvPlayUrlTags.Tag tag : tags
                        .getTags()) {
                    IPlayInfo.Rate rate = new IPlayInfo.Rate();
                    rate.level = tag.getRate();
                    // Tag names pass through convertQuality for display; levels stay as the tag
                    // rates used by selectRate.
                    rate.quality = convertQuality(tag.getName());
                    rates.add(rate);
                }
                return rates;
            }
        }
        return super.getRates();
    }

    @Override
    public void removeFavorite() {
        // Key is the detail's content id when loaded, else the inherited one; an empty id removes
        // nothing.
        String contentId = this.contentId;
        if (saleDetail != null) {
            contentId = saleDetail.getContent().getContentId();
        }
        if (!TextUtils.isEmpty(contentId)) {
            HFRecordContent favorite = new HFRecordContent();
            favorite.setRecordType("favorite");
            favorite.setContentId(contentId);
            HFRecordManager.removeRecord(hostContext, favorite);
        }
    }

    @Override
    public void setFavoriteEnabled(boolean on) {
        favoriteEnabled = on;
    }

    @Override
    public boolean isFavorite() {
        // Same key choice as removeFavorite; an empty id counts as not a favorite.
        String contentId = this.contentId;
        if (saleDetail != null) {
            contentId = saleDetail.getContent().getContentId();
        }
        if (!TextUtils.isEmpty(contentId)) {
            return HFRecordManager.hasRecord(hostContext, "favorite", contentId);
        }
        return false;
    }

    @Override
    public boolean isFavoriteSupported() {
        return favoriteEnabled;
    }

    @Override
    public void sendNotify() {
        // Each notify saves a "history" record built by recordHistory.
        recordHistory("history");
    }

    @Override
    public List<IPlayInfo> getChildInfos() {
        // Null until the sale detail has loaded, and again after destroy.
        return playInfos;
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // HTTP failures take the same path as protocol failures.
        onProtocolFailed(protocol);
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // handleProtocolError gets the first chance; only when it returns false is a network error
        // with the localized tip reported.
        if (!handleProtocolError(protocol)) {
            notifyResult(false, ErrorType.NETWORK_ERROR, getContext()
                    .getString(R.string.network_error_tips));
        }
    }
}
