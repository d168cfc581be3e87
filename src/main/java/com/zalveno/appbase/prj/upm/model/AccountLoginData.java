/*
 * Holds the user key, token and expiry time from a login response and moves them between JSON,
 * ContentValues and a cursor under three matching column names, each step first handing off to the
 * base class.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountLoginData extends ModelBase {
	public interface Fields extends Model.Fields {

	}

	private String userKey = "";

	private String token = "";

	private String expireTime = "";
	
	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		values.put("userKey", userKey);
		// These keys must match the names in appendColumnDefs and fromCursor, or fromCursor would
		// look up a column the table does not have.
		values.put("token", token);
		values.put("expireTime", expireTime);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		userKey = cursor.getString(cursor.getColumnIndex("userKey"));
		token = cursor.getString(cursor.getColumnIndex("token"));
		expireTime = cursor.getString(cursor.getColumnIndex("expireTime"));
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// Runs only when the base class accepted the object; optString turns a missing key
			// into "", so fields end up empty, not null.
			userKey = jo.optString("userKey");
			token = jo.optString("token");
			expireTime = jo.optString("expireTime");
			return true;
		}
		return false;
	}

	@Override
	public void appendColumnDefs(ArrayList<String> list) {
		super.appendColumnDefs(list);
		list.add("userKey TEXT");
		list.add("token TEXT");
		list.add("expireTime TEXT");
	}
}
