/*
 * Gives protocol classes a config holder and defaults: empty parameters, no custom headers or
 * body, and request type 0.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.HashMap;
import java.util.Map;

public abstract class ProtocolBase extends Protocol {
    private IProtocolConfig mConfig;

    protected ProtocolBase(IProtocolConfig config) {
        // Protocol is given a null Context, and URLs come from mConfig.
        super((Context) null);
        mConfig = config;
    }

    protected IProtocolConfig getConfig() {
        return mConfig;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Each call returns a fresh map, so subclasses can add entries to it.
        return new HashMap<String, String>();
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    public byte[] getCustomBody() {
        return null;
    }

    @Override
    public int getRequestType() {
        return 0;
    }
}
