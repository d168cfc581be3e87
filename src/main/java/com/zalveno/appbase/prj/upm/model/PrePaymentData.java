/*
 * Holds the two order keys returned by a pre-payment call and moves them between JSON, a
 * ContentValues row and a Cursor row. Each method lets ModelBase handle its own data first and
 * then handles payOrderKey and cmsOrderKey, so the names in Fields must stay the same on all four
 * paths.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/** 预支付返回数据
 */
public class PrePaymentData extends ModelBase {
    
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        // Keys come from Fields, so the names written here are the ones fromCursor reads back and
        // appendColumnDefs declares.
        values.put(Fields.payOrderKey, payOrderKey);
        values.put(Fields.cmsOrderKey, cmsOrderKey);
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        payOrderKey = cursor.getString(cursor.getColumnIndex(Fields.payOrderKey));
        cmsOrderKey = cursor.getString(cursor.getColumnIndex(Fields.cmsOrderKey));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            // optString gives "" for an absent key, so a response without these keys leaves empty
            // strings rather than null.
            payOrderKey = obj.optString(Fields.payOrderKey);
            cmsOrderKey = obj.optString(Fields.cmsOrderKey);
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        coldef.add(Fields.payOrderKey + " TEXT");
        coldef.add(Fields.cmsOrderKey + " TEXT");
    }
    
    private String payOrderKey = "";     //支付订单号
    private String cmsOrderKey = "";     //cms 订单号
    public interface Fields extends ModelBase.Fields {
        String payOrderKey = "payOrderKey";
        String cmsOrderKey = "cmsOrderKey";
    }
}
