/*
 * Holds an ad-free flag and its expiry time, mapped between JSON, ContentValues and a cursor as
 * two NUMERIC columns after the base class's own.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckADFreeData extends ModelBase {
	public interface Fields extends ModelBase.Fields {

	}

	/**
	 * Both start at -1, which holds only until fromJson succeeds; after that a missing key gives 0
	 * through optInt.
	 */
	private long expireTime = -1;
	private int isFree = -1;

	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		values.put("isFree", isFree);
		values.put("expireTime", expireTime);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		isFree = cursor.getInt(cursor.getColumnIndex("isFree"));
		expireTime = cursor.getInt(cursor.getColumnIndex("expireTime"));

	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			isFree = jo.optInt("isFree");
			expireTime = jo.optInt("expireTime");

			return true;
		}
		return false;
	}

	@Override
	public void appendColumnDefs(ArrayList<String> list) {
		super.appendColumnDefs(list);
		list.add("isFree NUMERIC");
		list.add("expireTime NUMERIC");
	}
}
