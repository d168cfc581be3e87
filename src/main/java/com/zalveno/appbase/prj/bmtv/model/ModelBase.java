/*
 * Parses the shared reply envelope, response.header.result plus response.body, into a result code
 * and a description, and is the base each reply model extends. Subclasses call super.fromJson
 * first and read their own body fields only when it returns true, so response, header, result and
 * body are known to exist. The client IP lives in one static field shared by every instance.
 */
package com.zalveno.appbase.prj.bmtv.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModelBase extends Model {

    /**
     * Stays -1 until a parse succeeds; a result without "code" gives 0, since optInt defaults to
     * 0.
     */
    private int code = -1;
    private String desc = "";
    private long timestamp = -1;

    static private String clientIp = "";
    static public String getClientIp() {
        return clientIp;
    }

    @Override
    public boolean fromJson(final JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject response = json.optJSONObject("response");
        if (response == null)
            return false;
        JSONObject header = response.optJSONObject("header");
        if (header == null)
            return false;
        JSONObject result = header.optJSONObject("result");
        if (result == null)
            return false;

        // Body is checked but not read here; the check lets subclasses read response.body without
        // a null test of their own.
        JSONObject body = response.optJSONObject("body");
        if (body == null)
            return false;

        code = result.optInt("code");
        desc = result.optString("desc");
        // the client ip is only taken from the first response that carries a header
        if (clientIp == null || "".equals(clientIp)) {
            clientIp = header.optString("client-ip");
        }
        timestamp = header.optLong("timestamp", -1);
        return true;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        if (getJson() != null)
            return getJson().toString();
        return super.toString();
    }

    /**
     * The items made of the objects of a JSON array; entries that are no objects are left out.
     */
    static <T> ArrayList<T> parseItems(JSONArray array, Function<JSONObject, T> item) {
        ArrayList<T> items = new ArrayList<T>();
        // A null array gives an empty list; for [{..}, 5, {..}] the function runs twice, in order,
        // and two items come back.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null)
                items.add(item.apply(object));
        }
        return items;
    }

    /**
     * The models that accept the objects of a JSON array.
     */
    static <T extends Model> ArrayList<T> parseModels(JSONArray array, Supplier<T> model) {
        ArrayList<T> models = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            T item = model.get();
            // optJSONObject yields null for a non-object entry, and that null is passed to
            // fromJson; the new model is kept only when fromJson returns true.
            if (item.fromJson(array.optJSONObject(i)))
                models.add(item);
        }
        return models;
    }
}
