/*
 * Describes the request that looks up the location for the client's IP and hands the response to a
 * LocationData model. The URL is built on each call from a configurable base plus fixed query
 * parameters, and no custom headers, parameters or body are supplied.
 */
package com.zalveno.appbase.prj.baidu.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.Map;

public class LocationProtocol extends Protocol {

    /**
     * One model per protocol instance, but the values it parses land in LocationData's static
     * fields, which the whole process shares.
     */
    private LocationData locationData = new LocationData();

    public LocationProtocol(Context context) {
        super(context);
    }

    @Override
    public IModel getModel() {
        return locationData;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public String getRequestUrl() {
        StringBuilder sb = new StringBuilder();
        // The location service's address is the system property "location.server.url".
        sb.append(System.getProperty("location.server.url", "http://127.0.0.1:8080/api.php?"));
        // The client IP is read each time the URL is built, not when the protocol is constructed.
        sb.append("query=").append(ModelBase.getClientIp());
        sb.append("&co=");
        sb.append("&resource_id=6006");
        sb.append("&t=1392605558255");
        sb.append("&ie=utf8");
        sb.append("&oe=utf8");
        sb.append("&cb=op_aladdin_callback");
        sb.append("&format=json");
        sb.append("&tn=baidu");
        sb.append("&cb=");
        return sb.toString();
    }

    @Override
    public Map<String, String> getCustomHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }

    @Override
    public byte[] getCustomBody() {
        return null;
    }

}
