/*
 * Holds a login result: user key, token and an expiry time kept as text. The class converts these
 * values between JSON, a ContentValues row and a Cursor row, calling the base-class version first
 * each time, and offers read-only getters for all three. If the base parse rejects obj, fromJson
 * returns false without setting any field.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserLoginData extends ModelBase {

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.userKey, userKey);
        values.put(Fields.token, token);
        values.put(Fields.expireTime, expireTime);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        userKey = cursor.getString(cursor.getColumnIndex(Fields.userKey));
        token = cursor.getString(cursor.getColumnIndex(Fields.token));
        // expireTime is read as a string, matching its TEXT column, so whatever format it has in
        // the response is kept unchanged.
        expireTime = cursor.getString(cursor.getColumnIndex(Fields.expireTime));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            userKey = obj.optString(Fields.userKey);
            token = obj.optString(Fields.token);
            expireTime = obj.optString(Fields.expireTime);
        } else {
            return false;
        }
        return true;
    }
    public String getExpireTime() {
        return expireTime;
    }
    public String getToken() {
        return token;
    }
    public String getUserKey() {
        return userKey;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        // super appends the base columns first, and these names must match the ones used in
        // toValues and fromCursor.
        coldef.add(Fields.userKey + " TEXT");
        coldef.add(Fields.token + " TEXT");
        coldef.add(Fields.expireTime + " TEXT");
    }
    private String userKey = "";
    private String token = "";
    private String expireTime = "";
    
    public interface Fields extends Model.Fields {
        String userKey = "userKey";
        String token = "token";
        String expireTime = "expireTime";
    }
}
