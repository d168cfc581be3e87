/*
 * Holds a registration result with the same three values as a login result: user key, token and
 * expiry time as text. Each override handles the base-class fields before its own. fromJson sets
 * the three fields only when the base parse accepts obj and returns false otherwise, and the
 * getters expose each value read-only.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/** 注册
 */
public class UserRegisterData extends ModelBase {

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
        // Columns are looked up by the names in Fields, so the cursor must include the columns
        // declared in appendColumnDefs.
        userKey = cursor.getString(cursor.getColumnIndex(Fields.userKey));
        token = cursor.getString(cursor.getColumnIndex(Fields.token));
        expireTime = cursor.getString(cursor.getColumnIndex(Fields.expireTime));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            // Missing keys read as "", so a partial response still yields non-null strings.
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
