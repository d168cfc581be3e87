package com.zalveno.appbase.prj.bmtv.protocol;

import com.zalveno.appbase.prj.bmtv.model.GetAppDownloadUrlData;

import java.util.Map;

/**
 * Fetches an app download address for one content id.
 */
public class GetAppDownloadUrl extends ProtocolBase {
    private GetAppDownloadUrlData model;
    private String contentId;

    @Override
    public long getExpireTime() {
        // -1 means the reply has no expiry time.
        return -1;
    }

    @Override
    protected void prepareParams(Map<String, String> params) {
        params.put("contentid", contentId);
    }

    @Override
    protected String url() {
        return "GetAppDownloadUrl";
    }

    @Override
    public GetAppDownloadUrlData getData() {
        return model;
    }

    protected GetAppDownloadUrl() {
        super(null);
    }

}
