/*
 * Holds an account's money and point balances, the amounts added and used, and a timestamp for
 * each balance, mapping all eight values between JSON, ContentValues and a cursor. Each of the
 * four methods calls the base class first and then handles the same eight names in the same order,
 * so a new field has to be added to all four.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CapitalAccountOverviewData extends ModelBase {
	public interface Fields extends Model.Fields {

	}

	private int money;
	private int point;
	private int addMoney;
	private int addPoint;
	private int useMoney;
	private int usePoint;
	/**
	 * The two times are longs; they go into INTEGER columns, which SQLite stores as up to 64-bit
	 * values, so getLong reads them back without loss.
	 */
	private long moneyTime;
	private long pointTime;

	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		values.put("money", money);
		values.put("point", point);
		values.put("addMoney", addMoney);
		values.put("addPoint", addPoint);
		values.put("useMoney", useMoney);
		values.put("usePoint", usePoint);
		values.put("moneyTime", moneyTime);
		values.put("pointTime", pointTime);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		money = cursor.getInt(cursor
				.getColumnIndex("money"));
		point = cursor.getInt(cursor
				.getColumnIndex("point"));
		addMoney = cursor.getInt(cursor
				.getColumnIndex("addMoney"));
		addPoint = cursor.getInt(cursor
				.getColumnIndex("addPoint"));
		useMoney = cursor.getInt(cursor
				.getColumnIndex("useMoney"));
		usePoint = cursor.getInt(cursor
				.getColumnIndex("usePoint"));
		moneyTime = cursor.getLong(cursor
				.getColumnIndex("moneyTime"));
		pointTime = cursor.getLong(cursor
				.getColumnIndex("pointTime"));
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// Missing keys become 0 through optInt and optLong, so an absent balance looks the
			// same as a zero one.
			money = jo.optInt("money");
			point = jo.optInt("point");
			addMoney = jo.optInt("addMoney");
			addPoint = jo.optInt("addPoint");
			useMoney = jo.optInt("useMoney");
			usePoint = jo.optInt("usePoint");
			moneyTime = jo.optLong("moneyTime");
			pointTime = jo.optLong("pointTime");
			return true;
		}
		return false;
	}

	@Override
	public void appendColumnDefs(ArrayList<String> list) {
		super.appendColumnDefs(list);
		list.add("money INTEGER");
		list.add("point INTEGER");
		list.add("addMoney INTEGER");
		list.add("addPoint INTEGER");
		list.add("useMoney INTEGER");
		list.add("usePoint INTEGER");
		list.add("moneyTime INTEGER");
		list.add("pointTime INTEGER");
	}
}
