/*
 * Carries the account, its integer type, user key, token and expiry time from a registration
 * response and moves them between JSON, ContentValues and a cursor, adding five columns after the
 * base class's own.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountRegisterData extends ModelBase {
	public interface Fields extends Model.Fields {

	}

	private String account = "";

	private int accountType;

	private String userKey = "";

	private String token = "";

	private String expireTime = "";

	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		// The keys must stay in step with appendColumnDefs and fromCursor; accountType goes to an
		// INTEGER column while the other four are TEXT.
		values.put("userKey", userKey);
		values.put("token", token);
		values.put("expireTime", expireTime);
		values.put("account", account);
		values.put("accountType", accountType);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		userKey = cursor.getString(cursor.getColumnIndex("userKey"));
		token = cursor.getString(cursor.getColumnIndex("token"));
		expireTime = cursor.getString(cursor.getColumnIndex("expireTime"));
		account = cursor.getString(cursor.getColumnIndex("account"));
		accountType = cursor.getInt(cursor.getColumnIndex("accountType"));
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// Only reached after the base class accepted the object; a missing accountType becomes
			// 0 and missing strings become "".
			userKey = jo.optString("userKey");
			token = jo.optString("token");
			expireTime = jo.optString("expireTime");
			account = jo.optString("account");
			accountType = jo.optInt("accountType");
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
		list.add("account TEXT");
		list.add("accountType INTEGER");
	}
}
