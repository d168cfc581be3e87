/*
 * Builds the "GetEPGAction" request for one channel's programme guide. The caller sets the
 * provider and channel IDs through chained setters, addParams turns the fields into request
 * parameters, and getModel hands back the GetLiveEPGListData that holds the reply.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;

import java.util.Map;

public class GetEPGList extends ProtocolBase {
    private GetLiveEPGListData epgListData = new GetLiveEPGListData();

    private String channelId = ""; // 频道ID
    private String providerId = "";// 供应商ID
    private String beginTime = "";
    private String endTime = "";

    public GetEPGList(Context context, IProtocolConfig protocolConfig) {
        super(context, protocolConfig);
    }

    public long getExpiryTime() {
        // Cached replies stay valid for one minute: 1 * 60 * 1000 = 60,000 ms past the current
        // time.
        return System.currentTimeMillis() + 1 * 60 * 1000;
    }

    public GetEPGList setProviderId(String providerId) {
        this.providerId = providerId;
        return this;
    }

    public GetEPGList setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    @Override
    protected void addParams(Map<String, String> phs) {
        phs.put("providerid", providerId);
        phs.put("channelid", channelId);

        // The time bounds are added only when non-empty, so with the default empty strings the
        // request carries just the provider and channel IDs.
        if (!TextUtils.isEmpty(beginTime)) {
            phs.put("begintime", beginTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            phs.put("endtime", endTime);
        }
    }

    @Override
    protected String getMethodName() {
        return "GetEPGAction";
    }

    @Override
    public IModel getModel() {
        return epgListData;
    }

}
