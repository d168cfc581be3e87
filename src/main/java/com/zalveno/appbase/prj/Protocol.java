/*
 * Volley request base that sends a call, times it, and hands the body to the model from getModel.
 * It parses the body as a JSON object, XML or a JSON array according to getDataType, and succeeded
 * records whether the model accepted it. Caching is on only when cacheable is set, getCacheKey is
 * non-empty and getExpiryTime is positive. The defaults here, a null key and -1 expiry, turn
 * caching off. parseNetworkResponse writes that expiry into both lifetimes of the cache entry, and
 * release cancels the request and drops the context.
 */
package com.zalveno.appbase.prj;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.cache.ICacheable;
import com.zalveno.appbase.utils.Log;
import com.zalveno.appbase.volley.AppBaseReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络协议
 * <p>
 * 解析协议的返回数据，并将结果输出给IModel的子类进行数据解析。
 * </p>
 */
public abstract class Protocol extends AppBaseReq implements IProtocol, ICacheable {

    private Object tag = null;
    /**
     * Kept here so copies and getContext can reach it; release sets it to null.
     */
    private Context context2;
    private boolean succeeded = false;
    private boolean cacheable = true;
    private long startTime = 0;

    public Protocol(Context context) {
        super(context);
        context2 = context;
    }

    /**
     * Rebuilds the request from other's context only; copying a released protocol passes a null
     * context.
     */
    public Protocol(Protocol other) {
        super(other.context2);

        tag = other.tag;
        context2 = other.context2;
        succeeded = other.succeeded;
        cacheable = other.cacheable;
        startTime = other.startTime;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public long getExpiryTime() {
        // -1 keeps caching off in execute; a subclass returns a positive value to enable it.
        return -1;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<String> response = super.parseNetworkResponse(networkResponse);
        Cache.Entry cacheEntry = response.cacheEntry;
        if (cacheEntry != null)
            cacheEntry.ttl = cacheEntry.softTtl = getExpiryTime();
        return response;
    }

    @Override
    public boolean isSucceeded() {
        return succeeded;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    /**
     * The form of the answer (0: JSONObject, 1: XML, 2: JSONArray); JSON unless a protocol says
     * otherwise.
     */
    @Override
    public int getDataType() {
        return 0;
    }

    /**
     * Volley sends the request with the method the protocol names in getRequestType
     * (Request.Method: 0 GET, 1 POST).
     */
    @Override
    public int getMethod() {
        return getRequestType();
    }

    @Override
    public void execute(Handler handler) {
        startTime = System.currentTimeMillis();
        // All three must hold; e.g. key "user/42" with expiry 0 is not cached, since 0 < 0 is
        // false.
        setShouldCache(cacheable &&
                !TextUtils.isEmpty(getCacheKey())
                && 0 < getExpiryTime());
        super.execute(handler);
    }

    @Override
    public int statusCode() {
        return getStatusCode();
    }

    @Override
    public void processResponse(String response) {
        Log.debug("Response", String.format("time cost:%dms, %s", System.currentTimeMillis() - startTime, response));
        // Reset first so a missing model, a parse error or an unknown data type all leave it
        // false.
        succeeded = false;
        IModel model = getModel();
        if (null == model)
            return;
        // Only Model subclasses keep the raw text.
        if (model instanceof Model)
            ((Model) model).setResponseText(response);
        // 0: JSONObject, 1: XML, 2: JSONArray
        switch (getDataType()) {
            // Model.fromJson fails only on null, so any parseable object succeeds unless a
            // subclass decides otherwise; data types other than 0–2 skip parsing.
            case 0:
                try {
                    succeeded = model.fromJson(parseJsonObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    succeeded = false;
                }
                break;
            // An XML parse error leaves succeeded at its reset value, false.
            case 1:
                XMLHelper decoder = null;
                try {
                    decoder = parseXml(response);
                    succeeded = model.fromXml(decoder);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    succeeded = model.fromJsonArray(parseJsonArray(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    succeeded = false;
                }
                break;
        }
    }

    /**
     * 将子类的字符串序列转换成JSONArray
     *
     * @param arrayString 数组形式的字符串
     * @throws JSONException
     */
    public JSONArray parseJsonArray(String arrayString) throws JSONException {
        return new JSONArray(arrayString);
    }

    /**
     * 将子类的字符串序列转换成JSONObject
     *
     * @param objectString 对象形式的字符串
     * @throws JSONException
     */
    public JSONObject parseJsonObject(String objectString) throws JSONException {
        return new JSONObject(objectString);
    }

    /**
     * 将子类的字符串序列转换成XMLHelper
     *
     * @param xml XML形式的字符串
     * @throws XmlPullParserException
     */
    public XMLHelper parseXml(String xml) throws XmlPullParserException {
        return new XMLHelper(xml);
    }

    /**
     * 返回构造时传入的Context，调用{@link #release()}后为null。
     */
    public Context getContext() {
        return context2;
    }

    public Protocol setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Same key as the request cache, so it is null by default.
     */
    @Override
    public String getKey() {
        return getCacheKey();
    }

    @Override
    public String getCacheKey() {
        // Null turns off caching in execute; a subclass supplies a key to cache.
        return null;
    }

    public void release() {
        cancel();
        context2 = null;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }
}
