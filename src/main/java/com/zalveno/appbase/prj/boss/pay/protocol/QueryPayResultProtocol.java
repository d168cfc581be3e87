/*
 * Describes a request of type "querypayresult" about one trade: setTradeNo names it,
 * getRequestParams sends it as "trade_no", and the reply fills a QueryPayResultData.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.QueryPayResultData;

import java.util.Map;

import org.json.JSONObject;

public class QueryPayResultProtocol extends ProtocolBase {
	private QueryPayResultData queryData;
	/**
	 * Empty by default, so an unset trade number is sent as an empty string rather than null.
	 */
	private String tradeNo = "";
	
	public QueryPayResultProtocol setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
		return this;
	}
	
	public QueryPayResultProtocol(Context context) {
		super(context);
		queryData = new QueryPayResultData();
		setType("querypayresult");
	}

	@Override
	public IModel getModel() {
		return queryData;
	}

	@Override
	public void parseJson(JSONObject root) {
		queryData.fromJson(root);
	}
	
	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> l_params = super.getRequestParams();

		l_params.put("trade_no", tradeNo);

		return l_params;
	}
}
