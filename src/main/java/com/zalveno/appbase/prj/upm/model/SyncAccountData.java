/*
 * Holds a synced account: user key, token, nickname, icon URL and a numeric code. It moves these
 * values between JSON, a ContentValues row and a Cursor row, always after the base-class fields,
 * and exposes the code, token and user key through getters. getCode is overridden to return code2,
 * the value this class parses and stores.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/** 同步账号
 */
public class SyncAccountData extends ModelBase {

    /**
     * code2 is stored under the Fields.code column.
     */
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.userKey, userKey);
        values.put(Fields.token, token);
        values.put(Fields.code, code2);
        values.put(Fields.nickName, nickName);
        values.put(Fields.iconUrl, iconUrl);
    }

    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        userKey = cursor.getString(cursor.getColumnIndex(Fields.userKey));
        token = cursor.getString(cursor.getColumnIndex(Fields.token));
        code2 = cursor.getInt(cursor.getColumnIndex(Fields.code));
        nickName = cursor.getString(cursor.getColumnIndex(Fields.nickName));
        iconUrl = cursor.getString(cursor.getColumnIndex(Fields.iconUrl));
    }

    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            userKey = obj.optString(Fields.userKey);
            token = obj.optString(Fields.token);
            // optInt gives 0 when code is absent, so after a successful parse code2 is 0 rather
            // than its -1 default.
            code2 = obj.optInt(Fields.code);
            nickName = obj.optString(Fields.nickName);
            iconUrl =obj.optString(Fields.iconUrl);
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * Returns code2 as set by fromJson or fromCursor, or -1 if neither has run.
     */
    @Override
    public int getCode() {
        return code2;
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
        // Declared INTEGER to match the getInt read in fromCursor and the int written in toValues.
        coldef.add(Fields.code + " INTEGER");  
        coldef.add(Fields.nickName + " TEXT");
        coldef.add(Fields.iconUrl + " TEXT");
    }
    private String userKey = "";
    private String token = "";
    private String nickName = "";
    private String iconUrl = "";
    private int code2 = -1;

    public interface Fields extends Model.Fields {
        String userKey = "userKey";
        String token = "token";  
        String nickName = "nickName"; 
        String iconUrl = "iconUrl"; 
        String code = "code";
    }
}
