/*
 * Describes a request of type "createtrade": callers chain setAmount and setSubject before the
 * parameters are built, and the reply fills a CreateTradeData that carries the new trade number.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CreateTradeProtocol extends ProtocolBase {
	private CreateTradeData tradeData;
	private float amount;
	private String subject;

	public CreateTradeProtocol setAmount(float amount) {
		this.amount = amount;
		return this;
	}

	public CreateTradeProtocol setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public CreateTradeProtocol(Context context) {
		super(context);
		// The model is made here, so parseJson and getModel in this class always find it set.
		tradeData = new CreateTradeData();
		setType("createtrade");
	}

	@Override
	public IModel getModel() {
		return tradeData;
	}

	@Override
	public void parseJson(JSONObject root) {
		tradeData.fromJson(root);
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> l_params = super.getRequestParams();

		// Locale.US keeps a dot as the decimal mark and two decimals are kept, so 12.5f is sent as
		// "12.50" and 3.456f as "3.46".
		l_params.put("amount", String.format(Locale.US, "%.2f", amount));
		// A subject that was never set is put into the map as null.
		l_params.put("subject", subject);

		return l_params;
	}
}
