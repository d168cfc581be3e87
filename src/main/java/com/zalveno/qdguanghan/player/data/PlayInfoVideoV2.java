/*
 * Plays one video content with a single detail request whose answer already holds the play URLs,
 * grouped by rate tag and episode. prepare issues a fresh request through requestDetail. On
 * success the first entry becomes content, child infos are built from the sub contents, and
 * selectRate picks the tag for the current rate level. selectIndex then picks the episode inside
 * that tag, and success is reported. getPlayUrl returns the chosen episode's URL. The request is
 * kept in detailProtocol so it can be released when the object goes inactive or when a new request
 * replaces it.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.bylshop.R;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;

import java.util.ArrayList;
import java.util.List;

/**
 * 用GetContentDetail请求详情, 播放地址直接包含在详情中, 不需要额外的请求.
 */
public class PlayInfoVideoV2 extends PlayInfoContent implements IFavorite {
    /**
     * Last issued detail request; released and cleared before a new one starts and on
     * deactivation.
     */
    private GetContentDetail detailProtocol;
    private GetContentDetailData.Content content = null;
    /**
     * 当前码率对应的标签.
     */
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag tag2 = null;
    /**
     * Episode chosen inside the current tag by selectIndex; getPlayUrl returns its URL.
     */
    private GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie serie = null;
    private List<IPlayInfo> playList;
    private boolean enabled = true;
    private Context context;

    public PlayInfoVideoV2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPlayUrl(int index) {
        // An empty string, not null, until an episode has been matched.
        String playUrl = "";
        if (null != serie) {
            playUrl = serie.getPlayUrl();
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
        // Every prepare asks for the details again, even when content is already loaded.
        requestDetail();
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetContentDetail) {
            GetContentDetailData detailData = (GetContentDetailData) protocol.getModel();
            List<GetContentDetailData.Content> list = detailData.getContentList();
            if (null == list || list.isEmpty()) {
                notifyResult(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.data_error_empty_video));
                return;
            }
            playList = createPlayInfos(detailData.getSubContents());
            content = list.get(0);
            // The rate must be chosen before the episode, because selectIndex searches only the
            // series of the chosen tag. If no tag or episode matches, success is still reported
            // and getPlayUrl returns an empty string.
            selectRate(rate);
            selectIndex(sourceIndex);
            notifyResult(true, ErrorType.UNKOWN_ERROR, "");
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // Only failures of the detail request are reported.
        if (protocol instanceof GetContentDetail)
            notifyResult(false, ErrorType.UNKOWN_ERROR, getContext().getString(R.string.network_error_tips));
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (!handleProtocolError(protocol))
            onHttpFailed(protocol);
    }

    @Override
    public boolean selectIndex(int index) {
        if (null != tag2) {
            for (GetSaleDetailData.Content.TvPlayUrlTags.Tag.Serie item : tag2.getSeries()) {
                // Matches on each series' own index value, not its position in the list. With no
                // tag chosen yet it returns false and keeps the previous episode.
                if (item.getIndex() == index) {
                    serie = item;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        // Changes nothing before details load; the rate applied at load time is the inherited rate
        // field, passed in by onProtocolSucceed.
        if (null != content) {
            GetSaleDetailData.Content.TvPlayUrlTags tags = content.getTvPlayUrlTags();
            if (null != tags) {
                // The tag is looked up by the requested level, and the level and quality the tag
                // actually serves are written back into the stored rate.
                GetSaleDetailData.Content.TvPlayUrlTags.Tag tag = tags.getTag(rate.level);
                if (null != tag) {
                    tag2 = tag;
                    //tag可能与用户选择时不一样
                    this.rate.level = tag.getRate();
                    this.rate.quality = tag2.getQuality();
                }
            }
        }
        return false;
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
        // One rate per tag in the detail, with the tag's rate as level and its quality converted;
        // without details or tags the base list is returned.
        if (null != content) {
            GetSaleDetailData.Content.TvPlayUrlTags tags = content.getTvPlayUrlTags();
            if (null != tags) {
                List<IPlayInfo.Rate> rates = new ArrayList<IPlayInfo.Rate>();
                for (GetSaleDetailData.Content.TvPlayUrlTags.Tag tag : tags.getTags()) {
                    IPlayInfo.Rate rate = new IPlayInfo.Rate();
                    rate.level = tag.getRate();
                    rate.quality = convertQuality(tag.getQuality());
                    rates.add(rate);
                }
                return rates;
            }
        }
        return super.getRates();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Going inactive releases the detail request and clears it.
        if (!active && null != detailProtocol) {
            detailProtocol.release();
            detailProtocol = null;
        }
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void sendNotify() {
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
        // The loaded content's id is preferred to the parsed contentId; with neither there is
        // nothing to remove.
        String cId = contentId;
        if (null != content)
            cId = content.getContentId();
        if (!TextUtils.isEmpty(cId)) {
            HFRecordContent record = new HFRecordContent();
            record.setRecordType("favorite");
            record.setContentId(cId);
            HFRecordManager.removeRecord(context, record);
        }
    }

    protected void requestDetail() {
        // A previous request is released before being replaced, so only one request is held at a
        // time.
        if (null != detailProtocol) {
            detailProtocol.release();
            detailProtocol = null;
        }
        detailProtocol = new GetContentDetail(getContext(), Config.getInstance());
        detailProtocol.setContentId(contentId);
        detailProtocol.execute(getHandler());
    }

    @Override
    public boolean isFavorite() {
        String cId = contentId;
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

    @Override
    public boolean isLive() {
        return ContentBase.ContentType.LIVE == contentType || ContentBase.ContentType.LIVECHANNEL == contentType;
    }


}
