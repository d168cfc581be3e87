/*
 * Describes a request of type "pay" for one trade: setTradeNo names the trade, getRequestParams
 * adds it as "trade_no", and the reply fills a PayData.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.PayData;

import java.util.Map;

import org.json.JSONObject;

public class PayProtocol extends ProtocolBase {
	private PayData payData;
	/**
	 * Starts empty, so parameters built before setTradeNo send an empty "trade_no" rather than
	 * null.
	 */
	private String tradeNo = "";
	
	public PayProtocol setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
		return this;
	}

	public PayProtocol(Context context) {
		super(context);
		payData = new PayData();
		setType("pay");
	}

	@Override
	public IModel getModel() {
		return payData;
	}

	@Override
	public void parseJson(JSONObject root) {
		payData.fromJson(root);
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> l_params = super.getRequestParams();

		l_params.put("trade_no", tradeNo);

		return l_params;
	}
}
