/*
 * Plays one item picked from a list of sibling contents. On the first prepare it fetches the
 * content named by contentId and reads its parent id. It then fetches up to 100 contents under
 * that parent, and both answers come back through onProtocolSucceed. Unsupported types are
 * removed, child infos are built for the rest, and the entry at sourceIndex goes to playContent.
 * playContent creates a child info through PlayInfoFactory and prepares it with this object's
 * callback. Most getters and setters then forward to that child, currentInfo, and fall back to
 * stored values or the base class while it is null.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 先用contentId获取内容, 再用其父id获取内容列表(包含兄弟内容).
 * 过滤掉不支持的内容后, 创建sourceIndex处的内容来播放.
 */
public class PlayInfoSubMenuData extends PlayInfoArrayBase implements IFavorite {
    /**
     * Id read from the JSON by parseInfo; it is used for the first request and as the key of
     * favorite and history records.
     */
    private String contentId = null;
    /**
     * 记录的名称
     */
    protected String contentName = "";
    /**
     * Type read from the JSON; here it is only written into saved records.
     */
    protected ContentBase.ContentType contentType = ContentBase.ContentType.UNKNOWN;
    /**
     * Filtered sibling list; null until the parent-id request succeeds, and prepare uses that null
     * state to decide whether to start the requests.
     */
    private GetContentListData contentList = null;
    /**
     * 内容列表中的索引.
     */
    private int sourceIndex = 0;
    /**
     * Last rate given to selectRate, kept so that each child created later by playContent starts
     * at it; a null rate is sent as level 0.
     */
    private IPlayInfo.Rate rate = null;
    /**
     * 模式.
     */
    private int mode = 0;
    /**
     * Reported unchanged by isFavoriteSupported.
     */
    private boolean enabled = true;

    /**
     * One child info per list entry left after filtering, so its positions match sourceIndex.
     */
    private List<IPlayInfo> subItems;
    private Context context;

    public PlayInfoSubMenuData(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getPlayUrl(int index) {
        if (null != currentInfo)
            return currentInfo.getPlayUrl(index);
        return null;
    }

    /**
     * getCurrentIndex()表示contentList的索引,
     */
    @Override
    public int getCurrentIndex() {
        return sourceIndex;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public String getAlias() {
        if (null != currentInfo)
            return currentInfo.getAlias();
        return null;
    }

    @Override
    public String getTitle2() {
        if (null != currentInfo)
            return currentInfo.getTitle2();
        return null;
    }

    @Override
    public void prepare(IPlayInfoCallback callback, boolean needBuffer) {
        this.setCallback(callback);
        // First prepare: ask for just the one content (page size 1) so that its parent id can be
        // read, with caching turned off.
        if (null == contentList) {
            GetContentList protocol = new GetContentList(getContext(), Config.getInstance());
            protocol.setCacheable(false);
            protocol.setContentId(contentId);
            protocol.setPageSize(1);
            protocol.setPageNo(1);
            protocol.execute(getHandler());
        } else if (contentList.getContentList().isEmpty()) {
            notifyResult(false, ErrorType.UNKOWN_ERROR, "");
        } else {
            // List already loaded: replay the entry at sourceIndex, which selectIndex has kept
            // inside the list bounds.
            GetContentListData.Content content = contentList.getContentList().get(sourceIndex);
            playContent(content);
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        if (protocol instanceof GetContentList) {
            GetContentList listProtocol = (GetContentList) protocol;
            // The parent-id request sets no contentId, so an empty contentId is taken to mean this
            // answer is the sibling list; otherwise it answers the first request.
            boolean isContentList = TextUtils.isEmpty(listProtocol.getContentId());
            GetContentListData data = (GetContentListData) protocol.getModel();
            if (isContentList) {
                contentList = data;
                // Filtering runs before createPlayInfos and before sourceIndex is wrapped, so
                // every index counts only supported entries.
                removeUnsupportedContents(contentList.getContentList());
                subItems = createPlayInfos(contentList.getContentList());
                if (!contentList.getContentList().isEmpty()) {
                    // Wraps the stored index into the list: with 4 entries, sourceIndex 6 becomes
                    // 2. A negative index fails and falls through to the error below.
                    if (selectIndex(sourceIndex)) {
                        GetContentListData.Content content = contentList.getContentList().get(sourceIndex);
                        playContent(content);
                        return;
                    }
                }
            } else {
                if (!data.getContentList().isEmpty()) {
                    GetContentListData.Content content = data.getContentList().get(0);
                    // Without parent info no sibling list can be requested, so this case also ends
                    // in the error below.
                    if (null != content.getParentInfo()) {
                        GetContentList protocol2 = new GetContentList(getContext(), Config.getInstance());
                        protocol2.setCacheable(false);
                        protocol2.setParentId(content.getParentInfo().getParentId());
                        // Only the first page of up to 100 siblings is loaded; later pages are not
                        // requested here.
                        protocol2.setPageSize(100);
                        protocol2.setPageNo(1);
                        protocol2.execute(getHandler());
                        return;
                    }
                }
            }

            // Reached by each path that started neither playback nor a follow-up request: an empty
            // answer, no parent, or an index selectIndex rejects.
            notifyResult(false, ErrorType.UNKOWN_ERROR, "");
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // Reports a network error when the request fails over HTTP.
        notifyResult(false, ErrorType.NETWORK_ERROR, "");
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // A protocol-level failure of either request is reported as an unknown error.
        notifyResult(false, ErrorType.UNKOWN_ERROR, "");
    }

    @Override
    public List<IPlayInfo> getPlayInfos() {
        return subItems;
    }

    @Override
    public IPlayInfo.Rate getRate() {
        if (null != currentInfo)
            return currentInfo.getRate();
        return null;
    }

    @Override
    public boolean selectIndex(int index) {
        if (null != contentList &&
                !contentList.getContentList().isEmpty() && -1 < index) {
            // With no list yet, an empty list or a negative index, it returns false and leaves
            // sourceIndex unchanged. Otherwise the index wraps by the list size, so 5 in a list of
            // 3 gives 2. The newly selected entry is played on the next prepare.
            sourceIndex = index % (contentList.getContentList().size());
            return true;
        }
        return false;
    }

    @Override
    public int getStartPosition() {
        return mode;
    }

    @Override
    public boolean parseInfo(JSONObject json) {
        if (super.parseInfo(json)) {
            contentId = json.optString("contentId");
            contentName = json.optString("contentName");
            // May exceed the list length; it is wrapped once the list arrives.
            sourceIndex = json.optInt("sourceIndex", 0);
            contentType = ContentBase.ContentType.fromValue(json.optString("contentType"));
            return true;
        }
        return false;
    }

    @Override
    public IPlayInfo getCurrent() {
        return currentInfo;
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        // Stored first so that a child created later by playContent also gets this rate.
        this.rate = rate;
        if (null != currentInfo)
            return currentInfo.selectRate(rate);
        return super.selectRate(rate);
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> children) {
        super.setMaskChildren(children);
        IPlayInfo current = currentInfo;
        // Only a PlayInfoBase child can take mask children; any other child is left without them.
        if (current instanceof PlayInfoBase) {
            ((PlayInfoBase) current).setMaskChildren(children);
        }
    }

    @Override
    public void destroy() {
        // Tears down the playing child and each sibling info, then drops the list, so getPlayInfos
        // returns null afterwards.
        super.destroy();
        if (null != currentInfo)
            currentInfo.destroy();
        if (null != subItems) {
            for (IPlayInfo item : subItems) {
                item.destroy();
            }
            subItems.clear();
            subItems = null;
        }
    }

    @Override
    public void addFavorite() {
        saveRecord("favorite");
    }

    @Override
    public List<IPlayInfo.Rate> getRates() {
        if (null != currentInfo)
            return currentInfo.getRates();
        return super.getRates();
    }

    /**
     * currentInfo可能还没有准备好.
     */
    @Override
    public void setStartPosition(int mode) {
        this.mode = mode;
        IPlayInfo current = currentInfo;
        if (null != current)
            current.setStartPosition(mode);
        else
            super.setStartPosition(mode);
    }

    @Override
    public void setFavoriteEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void sendNotify() {
        saveRecord("history");
    }

    private void saveRecord(String type) {
        HFRecordContent record = new HFRecordContent();
        record.setRecordType(type);
        record.setContentId(contentId);
        record.setContentName(contentName);
        record.setContentType(contentType);
        // Records written by this class carry fixed values: series "1", empty extras, and position
        // and duration "0".
        record.setSeriesId("1");
        record.setExtra1("");
        record.setExtra2("");
        record.setExtra3("");
        record.setPosition("0");
        record.setDuration("0");

        HFRecordManager.saveRecordWithReport(context, record, true);
    }

    @Override
    public List<IPlayInfo> getChildInfos() {
        return getPlayInfos();
    }

    /**
     * currentInfo可能还没有准备好.
     */
    @Override
    public String getPlayId() {
        if (null != currentInfo)
            return currentInfo.getPlayId();
        return null;
    }

    @Override
    public void removeFavorite() {
        // An empty contentId leaves no key to remove, so nothing happens.
        String cId = contentId;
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
        if (!TextUtils.isEmpty(cId))
            return HFRecordManager.hasRecord(context, "favorite", cId);
        return false;
    }

    @Override
    public boolean isFavoriteSupported() {
        return enabled;
    }

    /**
     * currentInfo可能还没有准备好.
     */
    @Override
    public void setVideoSize(int width, int height) {
        if (null != currentInfo)
            currentInfo.setVideoSize(width, height);
    }


    private void playContent(GetContentListData.Content content) {
        // The child JSON carries the entry's id, name and type, plus the stored rate level (0 when
        // no rate was chosen) and the stored mode.
        JSONObject json = PlayInfoFactory.getInstance().buildJson(content.getContentId(), content.getContentName(),
                content.getContentType(), 0, (null == rate) ? 0 : rate.level, mode, "", "", "");
        // The previous child is destroyed before currentInfo is replaced.
        if (null != currentInfo) {
            currentInfo.destroy();
        }
        currentInfo = PlayInfoFactory.getInstance().createPlayInfo(getContext(), "com.zalveno.action.content",
                json.toString());

        if (null == currentInfo) {
            notifyResult(false, ErrorType.UNKOWN_ERROR, "");
        } else {
            // The child gets mode and rate before prepare. It reports to this object's callback
            // directly, so its success or failure becomes this object's result.
            currentInfo.setStartPosition(mode);
            currentInfo.selectRate(rate);
            currentInfo.prepare(getCallback(), true);
        }
    }

    /**
     * Removes entries in place through the iterator, which keeps the walk valid while entries are
     * dropped; only the ten listed types stay.
     */
    private void removeUnsupportedContents(ArrayList<GetContentListData.Content> contents) {
        Iterator<GetContentListData.Content> iterator = contents.iterator();
        while (iterator.hasNext()) {
            GetContentListData.Content item = iterator.next();
            switch (item.getContentType()) {
                case MUSIC:
                case VIDEO:
                case SHOP:
                case SHOW:
                case MOVIE:
                case NEWS:
                case TV:
                case AD:
                case LIVE:
                case LIVECHANNEL:
                    //target content type
                    break;
                default:
                    iterator.remove();
                    break;
            }
        }
    }
}
