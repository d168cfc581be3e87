/*
 * Runs a two-step ad lookup: an AdLinks request fetches the link set, and its ad-video link is
 * filled with the user, column, program and feature values held here. An AdVideo request then
 * fetches that link. Both requests report back to this object through one AppBaseHandler, and the
 * caller's Callback travels as each protocol's tag. The callback receives the AdVideoData on
 * success, or null when either step fails.
 */
package com.zalveno.appbase.prj.programinfo.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;
import com.zalveno.appbase.prj.programinfo.model.AdVideoData;
import com.zalveno.appbase.prj.programinfo.protocol.AdLinks;
import com.zalveno.appbase.prj.programinfo.protocol.AdVideo;

public class Ads implements IAppBaseCallback {
    public interface Callback {
        void onAdVideo(AdVideoData adVideoData);
    }

    private AppBaseHandler handler;
    private Context context;
    private boolean featureFlag;
    private String userId;
    private String columnId;
    private String programId;

    public Ads(Context context, String userId, String columnId, String programId,
               boolean featureFlag) {
        this.context = context;
        this.userId = userId;
        this.columnId = columnId;
        this.programId = programId;
        this.featureFlag = featureFlag;
        this.handler = new AppBaseHandler(this);
    }

    /**
     * Fetches the ad links at the given address, then the ad video they point to.
     */
    public void requestAdVideo(String adLinksUrl, Callback callback) {
        AdLinks adLinks = new AdLinks(context, adLinksUrl);
        adLinks.setTag(callback);
        adLinks.execute(handler);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        Callback cb = null;
        if (protocol instanceof Protocol) {
            // The tag is the Callback set in requestAdVideo and copied to the AdVideo request, so
            // it is null only if the caller passed none.
            cb = (Callback) ((Protocol) protocol).getTag();
        }
        if (protocol instanceof AdLinks) {
            AdLinksData adLinksData = (AdLinksData) protocol
                    .getModel();
            AdVideo adVideo = new AdVideo(context);
            adVideo.setQuery(adLinksData.getAdLinkUrl(userId, columnId,
                    programId, Boolean.toString(featureFlag)));
            adVideo.setTag(cb);
            adVideo.execute(handler);
        } else if (protocol instanceof AdVideo) {
            AdVideoData adVideoData = (AdVideoData) protocol.getModel();
            if (cb != null) {
                cb.onAdVideo(adVideoData);
            }
        }
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        // HTTP failures go down the same path, so the caller sees null either way.
        onProtocolFailed(protocol);
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        if (protocol instanceof Protocol) {
            Callback cb = (Callback) ((Protocol) protocol).getTag();
            if (cb != null) {
                cb.onAdVideo(null);
            }
        }
    }

}
