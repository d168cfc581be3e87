/*
 * Wraps the single deviceId value of a register response. It passes that value through JSON, a
 * ContentValues row, a Cursor row and a TEXT column definition, each time after the base-class
 * fields.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterData extends ModelBase {
    
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.deviceId, deviceId);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        // The column is found by name, so the cursor must include the deviceId column that
        // appendColumnDefs declares.
        deviceId = cursor.getString(cursor.getColumnIndex(Fields.deviceId));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            // Runs only after the base parse accepts obj, and an absent key leaves deviceId as ""
            // rather than null.
            deviceId = obj.optString(Fields.deviceId);
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        coldef.add(Fields.deviceId + " TEXT");
    }
    private String deviceId = "";   // 主机端签名
    public String getDeviceId() {
        return deviceId;
    }
    public interface Fields extends Model.Fields {
        String deviceId = "deviceId";
    }
}
