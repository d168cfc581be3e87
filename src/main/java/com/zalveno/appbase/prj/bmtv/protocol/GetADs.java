/*
 * Requests the ad list under the method name "GetADs" with no parameters of its own and parses the
 * reply into GetADsData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;

import java.util.Map;

public class GetADs extends ProtocolBase {
    private GetADsData model = new GetADsData();

    public GetADs(Context context, IProtocolConfig config) {
        super(context, config);
    }

    /**
     * Returns the concrete GetADsData type, so callers need no cast.
     */
    @Override
    public GetADsData getModel() {
        return this.model;
    }

    @Override
    protected void addParams(Map<String, String> params) {
    }

    @Override
    protected String getMethodName() {
        return "GetADs";
    }
}
