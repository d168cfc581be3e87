/*
 * Requests the app-center address that HotelProtocol.parseBody stores, so a hotel response must be
 * parsed first, and fills one reused AppCenterData from the JSON body.
 */
package com.zalveno.appbase.prj.png.protocol;

import com.zalveno.appbase.prj.png.model.AppCenterData;

import org.json.JSONObject;

public class AppCenterProtocol extends ProtocolBase {
    private AppCenterData appCenterData = new AppCenterData();

    @Override
    public String getRequestUrl() {
        return HotelProtocol.appCenterUrl;
    }

    @Override
    protected void parseBody(JSONObject jsonBody) {
        appCenterData.fromJson(jsonBody);
    }

    @Override
    public AppCenterData getModel() {
        return appCenterData;
    }

}
