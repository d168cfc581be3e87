/*
 * Carries a recharge card result as two counts, remainNum and addNum, and maps them to and from
 * JSON, ContentValues and a Cursor with INTEGER columns. In each method the base-class data is
 * handled first, and fromJson reads the counts only if the base parse succeeds.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class RechargeCardData extends ModelBase {
    
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.remainNum, remainNum);
        values.put(Fields.addNum, addNum);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        remainNum = cursor.getInt(cursor.getColumnIndex(Fields.remainNum));
        addNum = cursor.getInt(cursor.getColumnIndex(Fields.addNum));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            // optInt yields 0 for an absent or non-numeric value, so a missing count reads as
            // zero.
            remainNum = obj.optInt(Fields.remainNum);
            addNum = obj.optInt(Fields.addNum);
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        coldef.add(Fields.remainNum + " INTEGER");
        coldef.add(Fields.addNum + " INTEGER");
    }
    private int remainNum;  // 余票
    private int addNum;     // 本次增加数目
    public interface Fields extends Model.Fields {
        String remainNum = "remainNum";
        String addNum = "addNum";
    }
}
