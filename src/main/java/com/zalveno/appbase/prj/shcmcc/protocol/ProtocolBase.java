/*
 * Base for shcmcc requests. The request URL comes from an injected config, the body content type
 * is SOAP XML in UTF-8, request type and data type are both 1, and no request parameters are sent.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.HashMap;
import java.util.Map;

public abstract class ProtocolBase extends Protocol {

    private IShcmccProtocolConfig config;

    protected ProtocolBase(IShcmccProtocolConfig config) {
        super((Context)null);
        this.config = config;
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        // A new mutable map on each call, so headers added to one request do not carry into the
        // next.
        return new HashMap<String, String>();
    }

    @Override
    public String getRequestUrl() {
        // A null config gives an empty URL instead of throwing.
        return null == this.config ? "" : this.config.getBaseUrl();
    }
    
    @Override
    public String getBodyContentType() {
        return "application/soap+xml; charset=utf-8";
    }

    @Override
    public int getDataType() {
        return 1;
    }
}
