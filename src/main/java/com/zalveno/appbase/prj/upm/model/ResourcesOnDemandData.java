/*
 * Models the response of the recommended-program call: a QR code image URL, three order or bill
 * identifiers and two prices. Each of the four overrides lets ModelBase handle its own fields
 * first and then handles these six under the names in Fields. A new field must therefore be added
 * to toValues, fromCursor, fromJson, appendColumnDefs and Fields together. Strings are stored as
 * TEXT and the prices as NUMERIC, and fromCursor reads the prices back with getDouble.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 授权支付推荐节目唤醒智能电视接口  返回信息
 */
public class ResourcesOnDemandData extends ModelBase {
    
    @Override
    public void toValues(ContentValues values) {
        super.toValues(values);
        values.put(Fields.qrcodeUrl, qrcodeUrl);
        values.put(Fields.subscribeBizId, subscribeBizId);
        values.put(Fields.payId, payId);
        values.put(Fields.clientSubscribeBizId, clientSubscribeBizId);
        // Prices go in as doubles, so an object never filled from JSON or a cursor stores -1 for
        // both.
        values.put(Fields.originalPrice, originalPrice);
        values.put(Fields.facturePrice, facturePrice); 
    }
    @Override
    public void fromCursor(Cursor cursor) {
        super.fromCursor(cursor);
        qrcodeUrl = cursor.getString(cursor.getColumnIndex(Fields.qrcodeUrl));
        subscribeBizId = cursor.getString(cursor.getColumnIndex(Fields.subscribeBizId));
        payId = cursor.getString(cursor.getColumnIndex(Fields.payId));
        clientSubscribeBizId = cursor.getString(cursor.getColumnIndex(Fields.clientSubscribeBizId));
        originalPrice = cursor.getDouble(cursor.getColumnIndex(Fields.originalPrice));
        facturePrice = cursor.getDouble(cursor.getColumnIndex(Fields.facturePrice));
    }
    @Override
    public boolean fromJson(JSONObject obj) {
        if (super.fromJson(obj)) {
            qrcodeUrl = obj.optString(Fields.qrcodeUrl);
            subscribeBizId = obj.optString(Fields.subscribeBizId);
            payId = obj.optString(Fields.payId);
            clientSubscribeBizId = obj.optString(Fields.clientSubscribeBizId);
            // optDouble returns NaN for an absent or non-numeric value. A response without
            // originalPrice or facturePrice therefore replaces the -1 default with NaN.
            originalPrice = obj.optDouble(Fields.originalPrice);
            facturePrice = obj.optDouble(Fields.facturePrice); 
        } else {
            return false;
        }
        return true;
    }
    @Override
    public void appendColumnDefs(ArrayList<String> coldef) {
        super.appendColumnDefs(coldef);
        coldef.add(Fields.qrcodeUrl + " TEXT");
        coldef.add(Fields.subscribeBizId + " TEXT");
        coldef.add(Fields.payId + " TEXT");
        coldef.add(Fields.clientSubscribeBizId + " TEXT");
        // NUMERIC affinity lets SQLite keep the prices as numbers, and getDouble in fromCursor
        // reads them back.
        coldef.add(Fields.originalPrice + " NUMERIC");
        coldef.add(Fields.facturePrice + " NUMERIC");
    }
    
    
    private String qrcodeUrl = "";// 二维码图片地址
    private String subscribeBizId = "";// CMS订单号
    private String payId = "";// 智能电视开通话单号
    private String clientSubscribeBizId = "";// 智能电视订单号
    private double originalPrice = -1;// 原价
    private double facturePrice = -1;// 应付金额
    
    public interface Fields extends ModelBase.Fields {
    	String qrcodeUrl = "qrcodeUrl";
    	String subscribeBizId = "subscribeBizId";
    	String payId = "payId";
    	String clientSubscribeBizId = "clientSubscribeBizId";
    	String originalPrice = "originalPrice";
    	String facturePrice = "facturePrice";
    }
}
