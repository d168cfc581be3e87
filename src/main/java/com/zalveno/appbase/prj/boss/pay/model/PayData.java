/*
 * Parses a pay reply, adding "trade_no", "mobile" and "pay_type" strings to the shared status
 * fields; optString leaves each empty when absent.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class PayData extends ModelBase {
	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			tradeNo = root.optString("trade_no");
			mobile = root.optString("mobile");
			payType = root.optString("pay_type");
			return true;
		}
		return false;
	}

	private String tradeNo;
	private String mobile;
	private String payType;
}
