/*
 * Describes a close-trade request to the pay server: it adds "trade_no" to the base parameters and
 * hands the reply to its CloseTradeData model.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CloseTradeData;

import java.util.Map;

import org.json.JSONObject;

public class CloseTradeProtocol extends ProtocolBase {
	private CloseTradeData tradeData;
	private String tradeNo;

	protected CloseTradeProtocol() {
		super(null);
	}

	@Override
	public IModel getModel() {
		return tradeData;
	}

	@Override
	protected void parseJson(JSONObject root) {
		tradeData.fromJson(root);
	}

	@Override
	public Map<String, String> getRequestParams() {
		// Builds on the base map, so "type", "tvid" and "userkey" go out alongside "trade_no".
		Map<String, String> l_params = super.getRequestParams();

		l_params.put("trade_no", tradeNo);

		return l_params;
	}
}
