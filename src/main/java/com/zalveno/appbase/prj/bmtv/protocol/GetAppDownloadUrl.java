/*
 * Requests the download URL for a content ID and parses it into GetAppDownloadUrlData; the expiry
 * is the fixed value -1 rather than a point in time.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import com.zalveno.appbase.prj.bmtv.model.GetAppDownloadUrlData;

import java.util.Map;

public class GetAppDownloadUrl extends ProtocolBase {
    private GetAppDownloadUrlData model = new GetAppDownloadUrlData();
    private String contentId;

    @Override
    public long getExpiryTime() {
        return -1;
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("contentid", contentId);
    }

    @Override
    protected String getMethodName() {
        return "GetAppDownloadUrl";
    }

    @Override
    public GetAppDownloadUrlData getModel() {
        return model;
    }

    /**
     * Protected, and passes a null context and config up, so only this package or subclasses
     * create it.
     */
    protected GetAppDownloadUrl() {
        super(null, null);
    }

}
