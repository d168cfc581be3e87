/*
 * Plays one video content in two network steps. prepare first requests the content detail by
 * contentId. On success the first detail entry becomes content, child infos are built from the sub
 * contents, and requestPlayUrl asks for the play URL of episode sourceIndex. requestPlayUrl picks
 * a fee matching the selected rate when there is one. The second answer is stored and reported as
 * success, and getPlayUrl then reads the URL from it. Favorite and history records go through
 * HFRecordManager, keyed by the loaded content's id when there is one and by the parsed contentId
 * before that.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoVideo extends PlayInfoContent implements IFavorite {
    /**
     * Detail answer; together with content, its presence lets a later prepare skip straight to the
     * play-URL request.
     */
    private GetContentDetailData detailData = null;
    /**
     * 播放地址数据.
     */
    private GetContentTVPlayUrlData playUrlData = null;
    /**
     * First entry of the detail list; null until the detail request succeeds.
     */
    private GetContentDetailData.Content content = null;
    /**
     * 收费信息.
     */
    private GetContentDetailData.Content.Fee selectedFee = null;
    /**
     * Child infos built from the detail's sub contents; getName reads episode names from it.
     */
    private List<IPlayInfo> playList;
    private boolean enabled = true;
    /**
     * 码率名称, 下标即码率值.
     */
    private String[] rateNames = new String[]{"sd", "cd", "hd", "2k", "uhd"};
    private Context context;

    public PlayInfoVideo(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPlayUrl(int index) {
        String playUrl = null;
        if (null != playUrlData) {
            GetContentListData.Content.DetailInfo detailInfo = playUrlData.getDetailInfo();
            if (null != detailInfo) {
                // The play URL sits in a JSON string stored under playInfo in the detail info. A
                // missing value or bad JSON leaves the result null, and the index argument is not
                // read.
                String playInfo = detailInfo.getValue("playInfo");
                if (!TextUtils.isEmpty(playInfo)) {
                    try {
                        JSONObject json = new JSONObject(playInfo);
                        playUrl = json.optString("playUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return playUrl;
    }

    @Override
    public String getAlias() {
        if (null != content)
            return content.getContentId();
        return contentId;
    }

    @Override
    public String getTitle2() {
        if (null != content)
            return content.getContentName();
        return contentName;
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean needBuffer) {
        this.setCallback(callback);
        // Both the detail answer and its first entry must be present to be reused; otherwise the
        // detail is fetched again.
        if (null == detailData || null == content) {
            GetContentDetail protocol = new GetContentDetail(getContext(), Config.getInstance());
            protocol.setContentId(contentId);
            protocol.execute(getHandler());
        } else {
            // Details already loaded: only the play URL is requested, so a changed rate or episode
            // takes effect here.
            requestPlayUrl();
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetContentDetail) {
            detailData = (GetContentDetailData) protocol.getModel();
            List<GetContentDetailData.Content> list = detailData.getContentList();
            if (null == list || list.isEmpty()) {
                notifyResult(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.data_error_empty_video));
                return;
            }
            playList = createPlayInfos(detailData.getSubContents());
            content = list.get(0);
            requestPlayUrl();
        } else if (protocol instanceof GetContentTVPlayUrl) {
            playUrlData = (GetContentTVPlayUrlData) protocol.getModel();
            // Success is reported only once the second request has answered.
            notifyResult(true, ErrorType.UNKOWN_ERROR, "");
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // Reports the network-error text for either request, with the unknown-error type.
        notifyResult(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.network_error_tips));
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // handleProtocolError gets the first chance; otherwise it is reported the same way as an
        // HTTP failure.
        if (!handleProtocolError(protocol))
            onHttpFailed(protocol);
    }

    /**
     * Plays the episode at the index of the list of child infos; episodes count from 1.
     */
    @Override
    public boolean selectIndex(int index) {
        // Child-info index 0 is episode 1 and index 2 is episode 3; the value becomes the index of
        // the next play-URL request.
        sourceIndex = index + 1;
        return true;
    }

    /**
     * A series is named by the episode it plays, so that the next episode can follow it.
     */
    @Override
    public String getName() {
        // Undoes the shift made by selectIndex, so episode 3 reads the name of child info 2.
        // Without child infos, or past the end of the list, the base name is used.
        if (null != playList && sourceIndex <= playList.size())
            return playList.get(sourceIndex - 1).getName();
        return super.getName();
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        // Only stored; requestPlayUrl uses it to pick a fee on the next prepare.
        this.rate = rate;
        return true;
    }

    @Override
    public String getTitle() {
        if (null != content)
            return content.getContentName();
        return super.getTitle();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (null != playList) {
            for (IPlayInfo item : playList) {
                item.destroy();
            }
            playList.clear();
            playList = null;
        }
    }

    @Override
    public void addFavorite() {
        saveRecord("favorite");
    }

    @Override
    public List<IPlayInfo.Rate> getRates() {
        // Precondition: details loaded, because content is read without a null check.
        List<GetContentDetailData.Content.Fee> fees = content.getFees();
        List<IPlayInfo.Rate> rates = new ArrayList<IPlayInfo.Rate>();
        for (GetContentDetailData.Content.Fee fee : fees) {
            IPlayInfo.Rate rate = new IPlayInfo.Rate();
            try {
                String rateName = fee.getRateName();
                // A numeric rate name is the level itself, so "3" gives 3. A text name gives its
                // position in rateNames, so "hd" gives 2. An unknown name leaves the level at the
                // Rate default.
                if (TextUtils.isDigitsOnly(rateName)) {
                    rate.level = Integer.parseInt(rateName);
                } else {
                    for (int i = 0; i < rateNames.length; i++) {
                        if (rateNames[i].equals(rateName)) {
                            rate.level = i;
                            rate.quality = convertQuality(fee.getQuality());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A fee whose name cannot be read or parsed, such as a number too large for an
                // int, is left out of the list.
                e.printStackTrace();
                continue;
            }
            rate.quality = convertQuality(fee.getQuality());
            rates.add(rate);
        }
        return rates;
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public  void sendNotify()
    {
        Log.d("PlayInfoVideo 、、、、    ","sendNotify...222");
        saveRecord("history");
    }

    private void saveRecord(String recordType) {
        HFRecordContent record = null;
        if (null != content) {
            // Loaded details give the fuller record; before they arrive, the fields parsed from
            // the JSON are used instead.
            record = HFRecordContent.fromContentDetail(recordType, content);
        } else {
            record = new HFRecordContent();
            record.setRecordType(recordType);
            record.setContentId(contentId);
            record.setContentName(contentName);
            record.setContentType(contentType);
        }
        if (null != record) {
            record.setSeriesId("1");
            record.setExtra1(extra1);
            record.setExtra2(extra2);
            record.setExtra3(extra3);
            record.setPosition("" + videoHeight);
            record.setDuration("" + videoWidth);
            HFRecordManager.saveRecordWithReport(context, record, true);
        }
    }


    @Override
    public List<IPlayInfo> getChildInfos() {
        return playList;
    }

    @Override
    public String getPlayId() {
        return "";
    }

    @Override
    public void removeFavorite() {
        String cId = contentId;
        // The loaded content's id is preferred to the parsed contentId; with neither there is
        // nothing to remove.
        if (null != content)
            cId = content.getContentId();
        if (!TextUtils.isEmpty(cId)) {
            HFRecordContent record = new HFRecordContent();
            record.setRecordType("favorite");
            record.setContentId(cId);
            HFRecordManager.removeRecord(context, record);
        }
    }

    @Override
    public boolean isFavorite() {
        String cId = contentId;
        // Same id choice as removeFavorite; with no id the content counts as not a favorite.
        if (null != content)
            cId = content.getContentId();
        if (!TextUtils.isEmpty(cId))
            return HFRecordManager.hasRecord(context, "favorite", cId);
        return false;
    }

    @Override
    public boolean isFavoriteSupported() {
        return enabled;
    }

    /**
     * This returns true only for the LIVE and LIVECHANNEL types.
     */
    @Override
    public boolean isLive() {
        return ContentBase.ContentType.LIVE == contentType || ContentBase.ContentType.LIVECHANNEL == contentType;
    }

    private void requestPlayUrl() {
        List<GetContentDetailData.Content.Fee> fees = content.getFees();
        if (null != rate) {
            for (GetContentDetailData.Content.Fee fee : fees) {
                // A fee matches when the selected level indexes rateNames and the names agree
                // ignoring case, as level 2 does with a fee named "HD". A level past the table
                // matches no fee.
                if (!(rate.level < rateNames.length && fee.getRateName().equalsIgnoreCase(rateNames[rate.level]))) {
                    continue;
                }
                selectedFee = fee;
                break;
            }
        }

        GetContentTVPlayUrl protocol = null;
        // Without a chosen fee the request carries only contentId and the episode index.
        if (null == selectedFee) {
            protocol = new GetContentTVPlayUrl(getContext(), Config.getInstance()).
                    setContentId(contentId).
                    setIndex(String.valueOf(sourceIndex));
        } else {
            protocol = new GetContentTVPlayUrl(getContext(), Config.getInstance()).
                    setContentId(contentId).
                    setIndex(String.valueOf(sourceIndex)).
                    setFeeCode(selectedFee.getFeeCode()).
                    setRateName(selectedFee.getRateName());
        }
        protocol.execute(getHandler());
    }


}
