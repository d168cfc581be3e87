package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;

import java.util.Map;

import org.json.JSONObject;

public class CreateTradeProtocol extends ProtocolBase {
	private CreateTradeData tradeData;
	private float amount;
	private String subject;

	protected CreateTradeProtocol() {
		super(null);
	}

	@Override
	public IModel getModel() {
		return tradeData;
	}

	@Override
	public void parseJson(JSONObject root) {
		tradeData.parseJson(root);
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> l_params = super.getRequestParams();

		l_params.put("amount", String.format("%.2f", amount));
		l_params.put("subject", subject);

		return l_params;
	}
}
