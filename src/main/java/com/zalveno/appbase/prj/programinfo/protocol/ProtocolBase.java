/*
 * Base for program-info requests that have no Context: it passes a null Context to Protocol, sends
 * no body, headers or parameters, and returns 0 for both request type and data type. Subclasses
 * supply getRequestUrl and getModel, and success is judged from the parsed model's code.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.ModelBase;

import java.util.Map;

public abstract class ProtocolBase extends Protocol {

    protected ProtocolBase() {
        super((Context)null);
    }

    @Override
    public boolean isSucceeded() {
        // Success means the parsed model reports code 200; getModel must return a ModelBase or this
        // throws ClassCastException.
        return 200 == ((ModelBase)getModel()).getCode();
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public byte[] getCustomBody() {
        return null;
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }
}
