/*
 * Holds the two timing values of a verification-code request, resendInterval and expireTime, as
 * ints. Like the other models, it writes them to ContentValues, reads them from a Cursor with
 * getInt, parses them from JSON after the base fields and declares their columns.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class VerifyCodeData extends ModelBase {
    
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.resendInterval, resendInterval);
        values.put(Fields.expireTime, expireTime);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        resendInterval = cursor.getInt(cursor.getColumnIndex(Fields.resendInterval));
        expireTime = cursor.getInt(cursor.getColumnIndex(Fields.expireTime));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            resendInterval = obj.optInt(Fields.resendInterval);
            // The explicit fallback 0 is the value optInt would use anyway, so both fields read 0
            // when absent or not numeric.
            expireTime = obj.optInt(Fields.expireTime,0);
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        coldef.add(Fields.resendInterval + " TEXT"); // 下次请求验证码时间间隔
        coldef.add(Fields.expireTime + " INTEGER");       // 验证码有效时间间隔
    }
    /**
     * Both start at 0, the same value that parsing a response without them gives.
     */
    private int resendInterval = 0;
    private int expireTime = 0;
    
    public interface Fields extends Model.Fields {
        String resendInterval = "resendInterval"; // 下次请求验证码时间间隔
        String expireTime = "expireTime";         // 验证码有效时间间隔
    }
}
