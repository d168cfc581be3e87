/*
 * Fetches the hotel portal's JSON, whose address comes from a system property with a local
 * default, and fills HotelData from it. Parsing also stores the channel, video, traveling and
 * app-center addresses in package-wide static fields. The other protocols here return those fields
 * as their request URLs, so this response must be parsed before theirs run.
 */
package com.zalveno.appbase.prj.png.protocol;

import com.zalveno.appbase.prj.png.model.HotelData;

import org.json.JSONObject;

public class HotelProtocol extends ProtocolBase {
    // The hotel portal's address is the system property "png.hotel.url".
    static String defaultUrl = System.getProperty("png.hotel.url", "http://127.0.0.1:8080/hotel_t.shtml");

    private HotelData hotelData = new HotelData();
    // Endpoints read from the hotel response, used by the other protocols
    static String channelUrl;
    static String videoUrl;
    static String travelingUrl;
    static String appCenterUrl;

    public HotelProtocol() {
    }

    @Override
    public String getRequestUrl() {
        return defaultUrl;
    }

    @Override
    protected void parseBody(JSONObject jsonBody) {
        if (jsonBody == null) {
            return;
        }
        hotelData.fromJson(jsonBody);
        // A missing key stores an empty string, since optString defaults to "".
        channelUrl = jsonBody.optString("channel");
        videoUrl = jsonBody.optString("video");
        travelingUrl = jsonBody.optString("traveling");
        appCenterUrl = jsonBody.optString("appcenter");
    }

    @Override
    public HotelData getModel() {
        return hotelData;
    }

}
