/*
 * Sends TV-service protocol requests and routes each result back to a caller-supplied Callback.
 * Every protocol runs on an AppBaseHandler that reports to this object, and the Callback travels
 * as the protocol's tag. onProtocolSucceed or onProtocolFailed then picks the Callback method that
 * matches the protocol's class and passes it a success flag and the protocol's model. connect
 * chains registration, token and login through ConnectSteps, and execute wraps a protocol in
 * ExecuteAfterConnect so it runs only after that chain succeeds.
 */
package com.zalveno.appbase.prj.bmtv.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAboutHtmlData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetAppDownloadUrlData;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.prj.bmtv.model.GetChannelListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleQRCodeData;
import com.zalveno.appbase.prj.bmtv.model.ReportStatusData;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.BatchCheckUpdate;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetAboutHtml;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetAppDownloadUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetAreaList;
import com.zalveno.appbase.prj.bmtv.protocol.GetChannelList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentTVPlayUrl;
import com.zalveno.appbase.prj.bmtv.protocol.GetHotWords;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleQRCode;
import com.zalveno.appbase.prj.bmtv.protocol.IProtocolConfig;
import com.zalveno.appbase.prj.bmtv.protocol.ReportStatus;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVLogin;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;

public class Bmtv implements IAppBaseCallback {
    /**
     * Passed, together with context, to the constructor of every request built here.
     */
    private IProtocolConfig config;
    private Context context;
    /**
     * Package-private so ExecuteAfterConnect can run its protocol on this same handler, whose
     * results come back to this object.
     */
    AppBaseHandler handler;

    public Bmtv(Context context, IProtocolConfig config) {
        this.context = context;
        this.config = config;
        handler = new AppBaseHandler(this);
    }

    /**
     * Requests started without a callback return early, and a tag that is not a Callback throws
     * ClassCastException at the cast. The branches are tested in order and the first instanceof
     * match wins, so a protocol class not listed here is dropped with no call at all.
     */
    @Override
    public void onProtocolSucceed(final IProtocol protocol) {
        // The cast assumes every protocol that reaches this handler extends Protocol, which
        // carries the tag.
        Protocol p = (Protocol) protocol;
        Object rv = p.getTag();
        Callback cb = rv != null ? (Callback) rv
                : null;
        if (cb == null) return;

        // Each branch casts getModel() to the model type paired with that protocol, so the pairing
        // must match what the protocol returns or the cast throws.
        if (protocol instanceof TVRegistration) {
            cb.onRegistration(true, (TVRegistrationData) protocol.getModel());
        } else if (protocol instanceof TVLogin) {
            cb.onLogin(true, (TVLoginData) protocol.getModel());
        } else if (protocol instanceof TVGetToken) {
            cb.onToken(true, (TVGetTokenData) protocol.getModel());
        } else if (protocol instanceof GetMenu) {
            cb.onMenu(true, (GetMenuData) protocol.getModel());
        } else if (protocol instanceof GetContentList) {
            cb.onContentList(true, (GetContentListData) protocol.getModel());
        } else if (protocol instanceof GetAppDetail) {
            cb.onAppDetail(true, (GetAppDetailData) protocol.getModel());
        } else if (protocol instanceof GetAppDownloadUrl) {
            cb.onDownloadUrl(true, (GetAppDownloadUrlData) protocol.getModel());
        } else if (protocol instanceof GetContentDetail) {
            cb.onContentDetail(true, (GetContentDetailData) protocol.getModel());
        } else if (protocol instanceof GetContentTVPlayUrl) {
            cb.onPlayUrl(true, (GetContentTVPlayUrlData) protocol.getModel());
        } else if (protocol instanceof GetSaleDetail) {
            cb.onSaleDetail(true, (GetSaleDetailData) protocol.getModel());
        } else if (protocol instanceof GetSaleQRCode) {
            cb.onSaleQRCode(true, (GetSaleQRCodeData) protocol.getModel());
        } else if (protocol instanceof SearchContentList) {
            cb.onSearch(true, (SearchContentListData) protocol.getModel());
        } else if (protocol instanceof GetHotWords) {
            cb.onHotWords(true, (GetHotWordsData) protocol.getModel());
        } else if (protocol instanceof GetChannelList) {
            cb.onChannelList(true, (GetChannelListData) protocol.getModel());
        } else if (protocol instanceof GetADs) {
            cb.onAds(true, (GetADsData) protocol.getModel());
        } else if (protocol instanceof GetAboutHtml) {
            cb.onAboutHtml(true, (GetAboutHtmlData) protocol.getModel());
        } else if (protocol instanceof GetAreaList) {
            cb.onAreaList(true, (GetAreaListData) protocol.getModel());
        } else if (protocol instanceof BatchCheckUpdate) {
            cb.onBatchCheckUpdate(true, (BatchCheckUpdateData) protocol.getModel());
        } else if (protocol instanceof ReportStatus) {
            cb.onReportStatus(true, (ReportStatusData) protocol.getModel());
        }
    }

    /**
     * Registers the device, then gets a token, then logs in, and reports the outcome once through
     * callback.onResult.
     */
    public void connect(Callback callback) {
        // Each call gets a fresh ConnectSteps that holds its own callback, and the chain always
        // starts with registration.
        register(new ConnectSteps(this, callback));
    }

    /**
     * Connects, then runs the protocol; when connecting fails, reports the protocol as failed.
     */
    public void execute(IProtocol protocol) {
        // Every execute repeats the whole registration, token and login chain before the protocol
        // itself is sent. The protocol's own tag should already hold the Callback meant to receive
        // its result, because both the success path and the failure path read it from there.
        connect(new ExecuteAfterConnect(this, protocol));
    }

    /**
     * Each step builds a new request from the stored context and config and tags it with cb, so
     * the answer reaches cb.onRegistration through onProtocolSucceed or onProtocolFailed.
     */
    public void register(Callback cb) {
        new TVRegistration(context, config).setTag(cb).execute(handler);
    }

    public void getToken(Callback cb) {
        // The callback travels as the protocol's tag, and onProtocolSucceed or onProtocolFailed
        // reads it back.
        new TVGetToken(context, config).setTag(cb).execute(handler);
    }

    /**
     * Same pattern; the answer arrives at cb.onLogin.
     */
    public void login(Callback cb) {
        new TVLogin(context, config).setTag(cb).execute(handler);
    }

    @Override
    public void onHttpFailed(final IProtocol protocol) {
        // Transport failures are folded into protocol failures, so a Callback sees success false
        // in both cases and cannot tell them apart.
        onProtocolFailed(protocol);
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // Unlike onProtocolSucceed, this casts the tag directly, so a non-Callback tag throws here too.
        Callback cb = (Callback) ((Protocol) protocol).getTag();
        // Requests started without a callback fail silently, as they succeed silently in
        // onProtocolSucceed.
        if (cb == null) {
            return;
        }

        // This mirrors onProtocolSucceed branch for branch. Keep both lists in sync when adding a
        // protocol.
        if (protocol instanceof TVRegistration) {
            cb.onRegistration(false, (TVRegistrationData) protocol.getModel());
        } else if (protocol instanceof TVLogin) {
            cb.onLogin(false, (TVLoginData) protocol.getModel());
        } else if (protocol instanceof TVGetToken) {
            cb.onToken(false, (TVGetTokenData) protocol.getModel());
        } else if (protocol instanceof GetMenu) {
            cb.onMenu(false, (GetMenuData) protocol.getModel());
        } else if (protocol instanceof GetContentList) {
            cb.onContentList(false, (GetContentListData) protocol.getModel());
        } else if (protocol instanceof GetAppDetail) {
            cb.onAppDetail(false, (GetAppDetailData) protocol.getModel());
        } else if (protocol instanceof GetAppDownloadUrl) {
            cb.onDownloadUrl(false, (GetAppDownloadUrlData) protocol.getModel());
        } else if (protocol instanceof GetContentDetail) {
            cb.onContentDetail(false, (GetContentDetailData) protocol.getModel());
        } else if (protocol instanceof GetContentTVPlayUrl) {
            cb.onPlayUrl(false, (GetContentTVPlayUrlData) protocol.getModel());
        } else if (protocol instanceof GetSaleDetail) {
            cb.onSaleDetail(false, (GetSaleDetailData) protocol.getModel());
        } else if (protocol instanceof GetSaleQRCode) {
            cb.onSaleQRCode(false, (GetSaleQRCodeData) protocol.getModel());
        } else if (protocol instanceof SearchContentList) {
            cb.onSearch(false, (SearchContentListData) protocol.getModel());
        } else if (protocol instanceof GetHotWords) {
            cb.onHotWords(false, (GetHotWordsData) protocol.getModel());
        } else if (protocol instanceof GetChannelList) {
            cb.onChannelList(false, (GetChannelListData) protocol.getModel());
        } else if (protocol instanceof GetADs) {
            cb.onAds(false, (GetADsData) protocol.getModel());
        } else if (protocol instanceof GetAboutHtml) {
            cb.onAboutHtml(false, (GetAboutHtmlData) protocol.getModel());
        } else if (protocol instanceof GetAreaList) {
            cb.onAreaList(false, (GetAreaListData) protocol.getModel());
        } else if (protocol instanceof BatchCheckUpdate) {
            cb.onBatchCheckUpdate(false, (BatchCheckUpdateData) protocol.getModel());
        } else if (protocol instanceof ReportStatus) {
            cb.onReportStatus(false, (ReportStatusData) protocol.getModel());
        }
    }

    /**
     * Has one method per protocol, and each gets the success flag and the protocol's model; on
     * failure the model is passed as it stands at that point. In the code here, onResult is called
     * only by the connect chain, to report its overall outcome.
     */
    public interface Callback {
        void onResult(boolean success);

        void onMenu(boolean success, GetMenuData data);

        void onToken(boolean success, TVGetTokenData data);

        void onAppDetail(boolean success, GetAppDetailData data);

        void onAboutHtml(boolean success, GetAboutHtmlData data);

        void onSearch(boolean success, SearchContentListData data);

        void onRegistration(boolean success, TVRegistrationData data);

        void onLogin(boolean success, TVLoginData data);

        void onChannelList(boolean success, GetChannelListData data);

        void onContentDetail(boolean success, GetContentDetailData data);

        void onBatchCheckUpdate(boolean success, BatchCheckUpdateData data);

        void onPlayUrl(boolean success, GetContentTVPlayUrlData data);

        void onSaleDetail(boolean success, GetSaleDetailData data);

        void onReportStatus(boolean success, ReportStatusData data);

        void onAreaList(boolean success, GetAreaListData data);

        void onContentList(boolean success, GetContentListData data);

        void onSaleQRCode(boolean success, GetSaleQRCodeData data);

        void onAds(boolean success, GetADsData data);

        void onDownloadUrl(boolean success, GetAppDownloadUrlData data);

        void onHotWords(boolean success, GetHotWordsData data);
    }

    /**
     * Gives empty bodies for every Callback method, so a subclass overrides only the answers it
     * needs; ConnectSteps and ExecuteAfterConnect both rely on this.
     */
    public static class CallbackAdapter implements Callback {

        @Override
        public void onResult(boolean success) {

        }

        @Override
        public void onMenu(boolean success, GetMenuData data) {

        }

        @Override
        public void onToken(boolean success, TVGetTokenData data) {

        }

        @Override
        public void onAppDetail(boolean success, GetAppDetailData data) {

        }

        @Override
        public void onAboutHtml(boolean success, GetAboutHtmlData data) {

        }

        @Override
        public void onSearch(boolean success, SearchContentListData data) {

        }

        @Override
        public void onRegistration(boolean success, TVRegistrationData data) {

        }

        @Override
        public void onLogin(boolean success, TVLoginData data) {

        }

        @Override
        public void onChannelList(boolean success, GetChannelListData data) {

        }

        @Override
        public void onContentDetail(boolean success, GetContentDetailData data) {

        }

        @Override
        public void onBatchCheckUpdate(boolean success, BatchCheckUpdateData data) {

        }

        @Override
        public void onPlayUrl(boolean success, GetContentTVPlayUrlData data) {

        }

        @Override
        public void onSaleDetail(boolean success, GetSaleDetailData data) {

        }

        @Override
        public void onReportStatus(boolean success, ReportStatusData data) {

        }

        @Override
        public void onAreaList(boolean success, GetAreaListData data) {

        }

        @Override
        public void onContentList(boolean success, GetContentListData data) {

        }

        @Override
        public void onSaleQRCode(boolean success, GetSaleQRCodeData data) {

        }

        @Override
        public void onAds(boolean success, GetADsData data) {

        }

        @Override
        public void onDownloadUrl(boolean success, GetAppDownloadUrlData data) {

        }

        @Override
        public void onHotWords(boolean success, GetHotWordsData data) {

        }
    }

    /**
     * Drives the connect chain by reacting to whichever answer arrives: registration success
     * triggers getToken, token success triggers login, and the login result becomes the final
     * outcome. It passes itself as the tag of each next request, so one object receives all three
     * answers. A failed step ends the chain with onResult(false) and skips the later steps.
     * callback may be null, in which case the chain still runs but reports nowhere.
     */
    static class ConnectSteps extends Bmtv.CallbackAdapter {
        Bmtv.Callback callback;
        Bmtv bmtv;

        ConnectSteps(Bmtv bmtv, Bmtv.Callback callback) {
            this.bmtv = bmtv;
            this.callback = callback;
        }

        @Override
        public void onToken(boolean success, TVGetTokenData data) {
            super.onToken(success, data);

            if (success) {
                // Login is sent only after a token request has succeeded.
                bmtv.login(this);
            } else {
                if (callback != null) callback.onResult(false);
            }
        }

        @Override
        public void onRegistration(boolean success, TVRegistrationData data) {
            super.onRegistration(success, data);

            if (success) {
                // A token is requested only after registration has succeeded.
                bmtv.getToken(this);
            } else {
                if (callback != null) callback.onResult(false);
            }
        }

        @Override
        public void onLogin(boolean success, TVLoginData data) {
            super.onLogin(success, data);
            // Login's success flag passes straight through as the result of the whole chain.
            if (callback != null) callback.onResult(success);
        }
    }

    /**
     * Serves as the connect callback for execute and holds the protocol to send once connecting
     * finishes.
     */
    static class ExecuteAfterConnect extends Bmtv.CallbackAdapter {
        IProtocol protocol;
        Bmtv bmtv;

        ExecuteAfterConnect(Bmtv bmtv, IProtocol protocol) {
            this.bmtv = bmtv;
            this.protocol = protocol;
        }

        @Override
        public void onResult(boolean success) {
            super.onResult(success);

            if (success) {
                // The protocol keeps its own tag, so its result goes to the caller's Callback
                // through onProtocolSucceed or onProtocolFailed, not back to this adapter.
                protocol.execute(bmtv.handler);
            } else {
                // After a failed connect the protocol is never sent. onProtocolFailed is called
                // directly, so the caller's Callback still gets its protocol-specific method with
                // success false, along with the protocol's model as it stands before any request.
                bmtv.onProtocolFailed(protocol);
            }
        }
    }
}
