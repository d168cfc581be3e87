/*
 * Reads a play answer: once super.fromJson accepts the answer, the body's play_info object is
 * wrapped as a PlayInfo and the optional detail_info object as a DetailInfo.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * Where a content plays: its play info, and the detail info whose "playInfo" value holds the play
 * info as JSON text.
 */
public class GetContentTVPlayUrlData extends ModelBase {
    private PlayInfo playInfo;
    private GetContentListData.Content.DetailInfo detailInfo;

    @Override
    public boolean fromJson(JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject body = json.optJSONObject("response").optJSONObject("body");
        JSONObject play = body.optJSONObject("play_info");
        // Without play_info the parse fails and both fields keep their earlier values, so a reused
        // model still shows its last play info.
        if (play == null)
            return false;
        playInfo = new PlayInfo(play);
        JSONObject detail = body.optJSONObject("detail_info");
        // A null here means the answer carried no detail_info.
        detailInfo = detail != null ? new GetContentListData.Content.DetailInfo(detail) : null;
        return true;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public GetContentListData.Content.DetailInfo getDetailInfo() {
        return detailInfo;
    }

    public static class PlayInfo {
        private final JSONObject json;

        PlayInfo(JSONObject json) {
            this.json = json;
        }

        public String getPlayUrl() {
            // A missing play_url reads as "".
            return json.optString("play_url");
        }
    }
}
