/*
 * Parses a purchase result into an order key and the cash and point amounts used and remaining; it
 * is read from JSON only and has no database mapping.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public class BuyGoodData extends ModelBase {
	public interface Fields extends Model.Fields {

	}

	private String orderKey;
	private int useCash;
	private int remainCash;
	private int usePoint;
	private int remainPoint;
	private int usePointAlt;

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			// The explicit "" default keeps orderKey non-null when the key is absent, while
			// missing amounts become 0.
			orderKey = jo.optString("orderKey", "");
			useCash = jo.optInt("useCash");
			remainCash = jo.optInt("remainCash");
			usePoint = jo.optInt("usePoint");
			remainPoint = jo.optInt("remainPoint");
			usePointAlt = jo.optInt("usePoint");
			return true;
		}
		return false;
	}

}
