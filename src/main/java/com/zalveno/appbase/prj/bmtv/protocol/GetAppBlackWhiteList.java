/*
 * Requests the app black and white list with no parameters of its own, parsing the reply into
 * GetAppBlackWhiteListData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;

import java.util.Map;

public class GetAppBlackWhiteList extends ProtocolBase {
    private GetAppBlackWhiteListData model = new GetAppBlackWhiteListData();

    public GetAppBlackWhiteList(Context context, IProtocolConfig config) {
        super(context, config);
    }

    /**
     * Declared as IModel, so callers cast to GetAppBlackWhiteListData to read its fields.
     */
    @Override
    public IModel getModel() {
        return this.model;
    }

    @Override
    protected void addParams(Map<String, String> params) {
    }

    @Override
    protected String getMethodName() {
        return "GetAppBlackWhiteList";
    }
}
