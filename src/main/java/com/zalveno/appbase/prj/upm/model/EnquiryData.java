/*
 * Holds a price enquiry result, namely plan id, original and current price and remaining free
 * watch time, stored as NUMERIC and TEXT columns and read back with getDouble and getString.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class EnquiryData extends ModelBase {
	public interface Fields extends ModelBase.Fields {

	}

	private String planId = "";
	/**
	 * The -1 defaults hold only before fromJson; optDouble returns NaN for a missing key, so after
	 * parsing an absent price is NaN, not -1.
	 */
	private double originalPrice = -1;
	private double price = -1;
	private double remainingFreeWatchTime = 0;

	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		values.put("price", price);
		values.put("originalPrice", originalPrice);
		values.put("planId", planId);
		values.put("remainingFreeWatchTime", remainingFreeWatchTime);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		price = cursor.getDouble(cursor.getColumnIndex("price"));
		originalPrice = cursor.getDouble(cursor
				.getColumnIndex("originalPrice"));
		planId = cursor.getString(cursor.getColumnIndex("planId"));
		remainingFreeWatchTime = cursor.getDouble(cursor
				.getColumnIndex("remainingFreeWatchTime"));
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// Only reached after the base class accepted the object; getPrice and getPlanId then
			// return these parsed values.
			price = jo.optDouble("price");
			originalPrice = jo.optDouble("originalPrice");
			planId = jo.optString("planId");
			remainingFreeWatchTime = jo.optDouble("remainingFreeWatchTime");
			return true;
		}
		return false;
	}

	public double getPrice() {
		return price;
	}

	public String getPlanId() {
		return planId;
	}

	@Override
	public void appendColumnDefs(ArrayList<String> list) {
		super.appendColumnDefs(list);
		list.add("price NUMERIC");
		list.add("originalPrice NUMERIC");
		list.add("planId TEXT");
		list.add("remainingFreeWatchTime NUMERIC");
	}
}
