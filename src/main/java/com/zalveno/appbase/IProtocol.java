/*
 * AppBaseHandler reads isSucceeded to choose between the success and failure callbacks; key, tag
 * and request type let a caller tell protocols apart.
 */
package com.zalveno.appbase;

import android.os.Handler;

/**
 * A server request: executed with a handler that gets its outcome, it then holds its model.
 */
public interface IProtocol {
    Object getTag();

    boolean isSucceeded();

    int getRequestType();

    void execute(Handler handler);

    int statusCode();

    String getKey();

    IModel getModel();

    /** 0: JSONObject, 1: XML, 2: JSONArray */
    int getDataType();
}
