/*
 * Base for this package's JSON protocols: built without a Context, it sends request type 0 with no
 * custom body, headers or parameters and no retries. It parses the response text as a JSONObject
 * and hands it to the subclass's parseBody.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {

    private boolean parsed;

    protected ProtocolBase() {
        super((Context) null);
    }

    @Override
    public boolean isSucceeded() {
        return this.parsed;
    }

    @Override
    public void processResponse(String response) {
        parsed = false;
        try {
            JSONObject jsonObjBody = new JSONObject(response);
            // Set before parseBody runs, so success means only that the text was valid JSON.
            parsed = true;
            parseBody(jsonObjBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected abstract void parseBody(JSONObject jsonBody);

    @Override
    public int getRequestType() {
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

    @Override
    public int getMaxRetries() {
        return 0;
    }
}
