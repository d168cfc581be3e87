/*
 * Parses a pay-result query reply, adding "trade_no" and "fund_money" to the shared status fields;
 * the amount stays a string as sent.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class QueryPayResultData extends ModelBase {
	private String tradeNo;
	private String fundMoney;

	@Override
	public boolean fromJson(JSONObject root) {
		if (super.fromJson(root)) {
			tradeNo = root.optString("trade_no");
			fundMoney = root.optString("fund_money");
			return true;
		}
		return false;
	}
}
