/*
 * Requests the channel address that HotelProtocol.parseBody stores, so a hotel response must be
 * parsed first, and fills one reused ChannelData from the JSON body.
 */
package com.zalveno.appbase.prj.png.protocol;

import com.zalveno.appbase.prj.png.model.ChannelData;

import org.json.JSONObject;

public class ChannelProtocol extends ProtocolBase {
    private ChannelData channelData = new ChannelData();

    @Override
    public String getRequestUrl() {
        return HotelProtocol.channelUrl;
    }

    @Override
    protected void parseBody(JSONObject jsonBody) {
        channelData.fromJson(jsonBody);
    }

    @Override
    public ChannelData getModel() {
        return channelData;
    }

}
