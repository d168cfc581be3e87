/*
 * Requests the traveling address that HotelProtocol.parseBody stores, so a hotel response must be
 * parsed first, and fills one reused TravelingData from the JSON body.
 */
package com.zalveno.appbase.prj.png.protocol;

import com.zalveno.appbase.prj.png.model.TravelingData;

import org.json.JSONObject;

public class TravelingProtocol extends ProtocolBase {
    private TravelingData travelingData = new TravelingData();

    @Override
    public String getRequestUrl() {
        return HotelProtocol.travelingUrl;
    }

    @Override
    protected void parseBody(JSONObject jsonBody) {
        travelingData.fromJson(jsonBody);
    }

    @Override
    public TravelingData getModel() {
        return travelingData;
    }

}
