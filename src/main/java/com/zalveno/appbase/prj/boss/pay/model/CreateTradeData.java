/*
 * Parses a create-trade reply, adding the "trade_no" string to the shared status fields and
 * exposing it through getTradeNo.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class CreateTradeData extends ModelBase {
	private String tradeNo;

	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			tradeNo = root.optString("trade_no");
			return true;
		}
		return false;
	}

	public String getTradeNo() {
		return tradeNo;
	}
}
