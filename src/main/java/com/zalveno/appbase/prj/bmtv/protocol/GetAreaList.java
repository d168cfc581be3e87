/*
 * Requests the areas under one numeric area ID, set by the chained setAreaId, and parses them into
 * GetAreaListData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;

import java.util.Map;

public class GetAreaList extends ProtocolBase {
    private GetAreaListData model = new GetAreaListData();
    /**
     * Stays 0 until setAreaId runs; String.valueOf turns 42 into "42" and the default into "0".
     */
    private int areaId;

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("areaid", String.valueOf(areaId));
    }

    @Override
    protected String getMethodName() {
        return "GetAreaList";
    }

    @Override
    public GetAreaListData getModel() {
        return model;
    }

    public GetAreaList(Context context, IProtocolConfig config) {
        super(context, config);
    }

    public GetAreaList setAreaId(int areaId) {
        this.areaId = areaId;
        return this;
    }

}
