/*
 * Requests the phone-purchase QR code; it adds no parameters, so its URL carries only the app key
 * that ProtocolBase appends, and every answer fills the same model object.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetSaleQRCodeData;

import java.util.Map;

/**
 * The QR code to buy by phone.
 */
public class GetSaleQRCode extends ProtocolBase {
	private GetSaleQRCodeData model = new GetSaleQRCodeData();

	public GetSaleQRCode(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "GetSaleQRCode";
	}

	@Override
	protected void addParams(Map<String, String> params) {
	}

	@Override
	public GetSaleQRCodeData getModel() {
		return model;
	}
}
