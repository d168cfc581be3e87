/*
 * Requests the about page under the method name "GetAboutHtml", adding no parameters, and parses
 * the reply into a GetAboutHtmlData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetAboutHtmlData;

import java.util.Map;

public class GetAboutHtml extends ProtocolBase {
    private GetAboutHtmlData model = new GetAboutHtmlData();

    public GetAboutHtml(Context context, IProtocolConfig config) {
        super(context, config);
    }

    /**
     * The narrowed return type lets callers read GetAboutHtmlData without casting.
     */
    @Override
    public GetAboutHtmlData getModel() {
        return this.model;
    }

    @Override
    protected void addParams(Map<String, String> params) {
    }

    @Override
    protected String getMethodName() {
        return "GetAboutHtml";
    }
}
