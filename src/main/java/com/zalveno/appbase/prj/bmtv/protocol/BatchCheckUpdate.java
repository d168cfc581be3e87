/*
 * Calls the server's BatchCheckUpdate method with no extra parameters and exposes the
 * BatchCheckUpdateData model that holds the answer; every call returns the same model instance.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;

import java.util.Map;

/**
 * The latest versions of the apps the server offers.
 */
public class BatchCheckUpdate extends ProtocolBase {
	private BatchCheckUpdateData model = new BatchCheckUpdateData();

	public BatchCheckUpdate(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getMethodName() {
		return "BatchCheckUpdate";
	}

	@Override
	protected void addParams(Map<String, String> params) {
	}

	@Override
	public BatchCheckUpdateData getModel() {
		return model;
	}
}
