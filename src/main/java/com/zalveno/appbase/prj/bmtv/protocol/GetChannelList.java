/*
 * Requests the channel list for a menu ID and an area code, sent as "menuid" and "area_code", and
 * parses it into GetChannelListData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import com.zalveno.appbase.prj.bmtv.model.GetChannelListData;

import java.util.Map;

public class GetChannelList extends ProtocolBase {
    private GetChannelListData model = new GetChannelListData();
    private String menuId;
    private String areaCode;

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("menuid", menuId);
        params.put("area_code", areaCode);
    }

    @Override
    protected String getMethodName() {
        return "GetChannelList";
    }

    @Override
    public GetChannelListData getModel() {
        return model;
    }

    /**
     * Protected, and passes a null context and config up, so only this package or subclasses
     * create it.
     */
    protected GetChannelList() {
        super(null, null);
    }

}
