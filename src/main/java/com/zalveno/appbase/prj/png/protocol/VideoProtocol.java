/*
 * Requests the video address that HotelProtocol.parseBody stores, so the hotel response must be
 * parsed first, then fills one reused VideoData from the JSON body.
 */
package com.zalveno.appbase.prj.png.protocol;

import com.zalveno.appbase.prj.png.model.VideoData;

import org.json.JSONObject;

public class VideoProtocol extends ProtocolBase {
    private VideoData videoData = new VideoData();

    @Override
    public String getRequestUrl() {
        return HotelProtocol.videoUrl;
    }

    @Override
    public void parseBody(JSONObject jsonBody) {
        videoData.fromJson(jsonBody);
    }

    @Override
    public VideoData getModel() {
        return videoData;
    }

}
