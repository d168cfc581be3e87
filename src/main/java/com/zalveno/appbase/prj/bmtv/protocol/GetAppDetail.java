/*
 * Requests details for one content ID, set through setContentId, and parses them into
 * GetAppDetailData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData;

import java.util.Map;

public class GetAppDetail extends ProtocolBase {
    private GetAppDetailData model = new GetAppDetailData();
    private String contentId;

    @Override
    public long getExpiryTime() {
        // Recomputed on each call, so the expiry always lies 604800000 ms (7 * 24 * 3600 * 1000)
        // after the moment it is asked for.
        return System.currentTimeMillis() + 7 * 24 * 3600 * 1000L; // 缓存7天
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // Null when setContentId was never called.
        params.put("contentid", contentId);
    }

    @Override
    protected String getMethodName() {
        return "GetAppDetail";
    }

    @Override
    public GetAppDetailData getModel() {
        return model;
    }

    public GetAppDetail(Context context, IProtocolConfig config) {
        super(context, config);
    }

    public GetAppDetail setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

}
