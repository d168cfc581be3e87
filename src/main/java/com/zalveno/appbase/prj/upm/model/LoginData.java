/*
 * Carries two strings, encryptV and a public key, from JSON into fields, getters and two TEXT
 * columns, after the base class has handled its own part of each mapping.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginData extends ModelBase {
	public interface Fields extends Model.Fields {

	}

	private String encryptV = "";
	private String publicKey = "";

	@Override
	public void toValues(ContentValues values) {
		super.toValues(values);
		values.put("encryptV", encryptV);
		values.put("publicKey", publicKey);
	}

	@Override
	public void fromCursor(Cursor cursor) {
		super.fromCursor(cursor);
		encryptV = cursor.getString(cursor.getColumnIndex("encryptV"));
		publicKey = cursor.getString(cursor.getColumnIndex("publicKey"));
	}

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// optString yields "" for an absent key, so getEncryptV and getPublicKey return ""
			// rather than null after a parse without them.
			encryptV = jo.optString("encryptV");
			publicKey = jo.optString("publicKey");
			return true;
		}
		return false;
	}

	public String getEncryptV() {
		return encryptV;
	}

	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public void appendColumnDefs(ArrayList<String> list) {
		super.appendColumnDefs(list);
		list.add("encryptV TEXT");
		list.add("publicKey TEXT");
	}
}
