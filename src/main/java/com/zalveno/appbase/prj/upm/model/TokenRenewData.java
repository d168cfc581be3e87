/*
 * Carries the user key and token returned by a token renewal and maps them to and from JSON,
 * ContentValues and a Cursor, base-class fields first. fromJson sets the two fields only when the
 * base parse succeeds. Otherwise it returns false and leaves both fields unchanged.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class TokenRenewData extends ModelBase {

    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.userKey, userKey);
        values.put(Fields.token, token);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        userKey = cursor.getString(cursor.getColumnIndex(Fields.userKey));
        token = cursor.getString(cursor.getColumnIndex(Fields.token));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            // Missing keys give "", so after a parse getToken and getUserKey return empty strings
            // rather than null.
            userKey = obj.optString(Fields.userKey);
            token = obj.optString(Fields.token);
        } else {
            return false;
        }
        return true;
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
    }
    private String userKey = "";
    private String token = "";
    
    public interface Fields extends ModelBase.Fields {
        String userKey = "userKey";
        String token = "token";     
    }
}
