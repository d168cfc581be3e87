/*
 * Drives the float layer, interaction mask and ad view for live playback. A content-detail
 * response decides the path. A live channel (its URL's content_type query parameter equals
 * LIVECHANNEL) shows its own URL in the float layer. Other content fetches a one-hour EPG list,
 * then the sale detail of the current EPG entry, whose float-layer URL is shown. Each sale-detail
 * response posts two tasks on the shared handler: a switch at the entry's end time and an ad
 * refresh ten seconds earlier. The cycle walks the list this way and then reloads it, while
 * destroy or deactivation cancels pending tasks and releases requests.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.app.TimeHelper;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetLiveEPGList;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.player.ui.FloatLayerView;
import com.zalveno.qdguanghan.player.ui.PlayInteractionMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveADView;
import com.zalveno.qdguanghan.player.ui.widget.VideoBanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayInfoLiveV2 extends PlayInfoVideoV2 {
    /**
     * Position in epgList of the entry now shown; reset to 0 by reloadEpgList and destroy.
     */
    private int epgIndex = 0;
    private FloatLayerView floatLayerView;
    private GetContentDetailData.Content liveContent;
    private PlayLiveADView liveADView;
    private PlayInteractionMask interactionMask;
    /**
     * Last task chosen by scheduleEpgSwitch, kept so destroy and setActive(false) can remove it
     * from the handler.
     */
    private Runnable epgSwitchTask;
    private List<GetLiveEPGListData.EPG> epgList;
    /**
     * Each request is released before being replaced, and again on destroy or deactivation.
     */
    private GetSaleDetail saleDetailRequest;
    private GetLiveEPGList epgRequest;

    public PlayInfoLiveV2(Context context) {
        super(context);
    }

    /**
     * False before a content detail has arrived or when its URL is null; otherwise the URL's
     * content_type query parameter is compared with the string form of LIVECHANNEL.
     */
    private boolean isLiveChannel() {
        if(liveContent != null && liveContent.getUrl() != null) {
            Uri uri = Uri.parse(liveContent.getUrl());
            String content_type = uri.getQueryParameter("content_type");
            if(ContentBase.ContentType.LIVECHANNEL.toString().equals(content_type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted ten seconds before the current EPG entry ends; needs liveADView, which only
     * setMaskChildren creates.
     */
    private Runnable refreshADTask = new Runnable() {
        @Override
        public void run() {
            refreshLiveAD();
        }
    };
    private void refreshLiveAD() {
        liveADView.scheduleShow();
    }

    /**
     * Only run through scheduleEpgSwitch, which picks this task only when epgIndex + 1 is below
     * the list size, so the incremented index stays in range.
     */
    private void playNextEpg() {
        epgIndex++;
        GetLiveEPGListData.EPG epg = epgList.get(epgIndex);
        requestSaleDetail(epg.getSaleContentId());
    }

    /**
     * Runs after the last entry ends and starts over from the first entry of a freshly fetched
     * window; does nothing when no content detail is held.
     */
    private void reloadEpgList() {
        if(liveContent != null) {
            epgIndex = 0;
            requestEpgList(liveContent.getContentId());
        }
    }

    /**
     * Asks for the EPG entries from server time now to one hour later, both formatted as
     * yyyy-MM-dd HH:mm:ss in the default locale; at 10:00:00 the window is 10:00:00 to 11:00:00.
     * The answer comes back through the handler to onProtocolSucceed.
     */
    private void requestEpgList(String contentId) {
        if(TextUtils.isEmpty(contentId)) return;

        long currentTime = TimeHelper.getInstance().getServerTimeMillis();

        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String beginTime = sFormat.format(new Date(currentTime));

        sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // 3600 * 1000 ms is one hour.
        String endTime = sFormat.format(new Date(currentTime + 3600 * 1000));

        if(epgRequest != null) {
            epgRequest.release();
            epgRequest = null;
        }
        epgRequest = new GetLiveEPGList(getContext(), Config.getInstance());
        epgRequest.setContentId(contentId).setBeginTime(beginTime).setEndTime(endTime).execute(getHandler());
    }

    private void scheduleEpgSwitch() {
        try {

            int epgCount = epgList.size();
            // With 3 entries and epgIndex 1, 1 + 1 < 3 picks playNextEpg; at index 2 the list is
            // used up, so reloadEpgList fetches a new window.
            epgSwitchTask = epgIndex + 1 < epgCount ? new Runnable() {
                @Override
                public void run() {
                    playNextEpg();
                }
            } : new Runnable() {
                @Override
                public void run() {
                    reloadEpgList();
                }
            };

            //计算当前epg的显示时间
            GetLiveEPGListData.EPG epg = epgList.get(epgIndex);
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date endTime = sFormat.parse(epg.getEndTime());
            // Delay is the entry's end time minus server time; an entry that has already ended
            // gives a negative delay, which the handler treats as zero.
            long currentEpgLeftTime = endTime.getTime() - TimeHelper.getInstance().getServerTimeMillis();
            getHandler().postDelayed(epgSwitchTask, currentEpgLeftTime);
            // Ad refresh is due ten seconds before the switch; with 5 s left its delay is -5 s, so
            // it runs at once.
            getHandler().postDelayed(refreshADTask, currentEpgLeftTime - 10 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void requestSaleDetail(String contentId) {
        if(TextUtils.isEmpty(contentId)) return;

        if(saleDetailRequest != null) {
            saleDetailRequest.release();
            saleDetailRequest = null;
        }

        saleDetailRequest = new GetSaleDetail(getContext(), Config.getInstance());
        saleDetailRequest.setContentId(contentId).execute(getHandler());
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // The parent handles the response first; the branches below only add live-specific
        // follow-ups keyed on the request type.
        super.onProtocolSucceed(protocol);
        if(protocol instanceof GetContentDetail) {
            GetContentDetailData data = (GetContentDetailData) protocol.getModel();
            if(data != null) {
                List<GetContentDetailData.Content> contents = data.getContentList();
                if(contents != null && !contents.isEmpty()) {
                    liveContent = contents.get(0);
                    if(liveContent != null) {
                        // Live channels skip the EPG chain entirely.
                        if(isLiveChannel()) {
                            if(interactionMask != null) {
                                interactionMask.setEnable(true);
                            }

                            if(floatLayerView != null) {
                                //活动URL
                                floatLayerView.setFloatLayerUrl(liveContent.getUrl());
                                floatLayerView.scheduleRefresh();
                            }

                        } else {
                            if(interactionMask != null) {
                                interactionMask.setEnable(false);
                            }

                            // Non-live content starts the chain: EPG list, then sale detail, then
                            // scheduleEpgSwitch.
                            requestEpgList(liveContent.getContentId());
                        }
                    }
                }
            }
        }else if(protocol instanceof GetLiveEPGList) {
            GetLiveEPGListData data = (GetLiveEPGListData)protocol.getModel();
            // epgIndex is 0 on the first load and after reloadEpgList, so each fetched list starts
            // at its first entry; a null or empty list ends the chain.
            epgList = data.getEpgList();
            if(epgList != null && !epgList.isEmpty()) {
                GetLiveEPGListData.EPG epg = epgList.get(epgIndex);
                requestSaleDetail(epg.getSaleContentId());
            }
        }else if(protocol instanceof GetSaleDetail) {
            GetSaleDetailData data = (GetSaleDetailData)protocol.getModel();
            if(floatLayerView != null && data != null) {
                floatLayerView.setFloatLayerUrl(data.getContent().getFloatLayerUrl());
                floatLayerView.scheduleRefresh();
                // Scheduling happens only when the float layer exists, so the EPG cycle needs
                // setMaskChildren to have run.
                scheduleEpgSwitch();
            }
        }
    }

    @Override
    public void setMaskChildren(List<PlayMaskChildBase> maskChildren) {
        super.setMaskChildren(maskChildren);

        // Added after the parent's children, in the order ad view, banner, float layer.
        liveADView = new PlayLiveADView(getContext());
        maskChildren.add(liveADView);

        VideoBanner videoBanner = new VideoBanner(getContext());
        maskChildren.add(videoBanner);

        floatLayerView = new FloatLayerView(getContext());
        maskChildren.add(floatLayerView);
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public boolean isPositionValid(int position) {
        // Depends on liveContent, so it is false before the content detail arrives and after
        // destroy.
        return isLiveChannel() && position == 22;
    }

    @Override
    public void destroy() {
        // Besides what setActive(false) does, this also clears the content, list and index so a
        // later content detail starts fresh.
        super.destroy();
        floatLayerView = null;
        liveContent = null;
        epgList = null;
        epgIndex = 0;
        if(epgSwitchTask != null)
            getHandler().removeCallbacks(epgSwitchTask);
        getHandler().removeCallbacks(refreshADTask);

        if(saleDetailRequest != null) {
            saleDetailRequest.release();
            saleDetailRequest = null;
        }

        if(epgRequest != null) {
            epgRequest.release();
            epgRequest = null;
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Deactivation cancels the pending switch and ad refresh and releases requests, but keeps
        // epgList and epgIndex.
        if(!active) {
            if(epgSwitchTask != null)
                getHandler().removeCallbacks(epgSwitchTask);
            getHandler().removeCallbacks(refreshADTask);

            if(saleDetailRequest != null) {
                saleDetailRequest.release();
                saleDetailRequest = null;
            }

            if(epgRequest != null) {
                epgRequest.release();
                epgRequest = null;
            }
        }
    }
}
