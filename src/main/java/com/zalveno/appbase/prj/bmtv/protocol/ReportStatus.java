/*
 * Describes a status report request whose parameters are a content id under "contentid" and an
 * operation type under "oper_type", with getModel returning the typed ReportStatusData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import com.zalveno.appbase.prj.bmtv.model.ReportStatusData;

import java.util.Map;

public class ReportStatus extends ProtocolBase {
	
	private ReportStatusData data = new ReportStatusData();
	private String contentId;
	private ReportStatusData.OperType operType;
	
	/**
	 * Protected and passing a null context and config to the base, so only this package or
	 * subclasses can construct it.
	 */
	protected ReportStatus() {
		super(null, null);
	}
	
	@Override
	protected void addParams(Map<String, String> params) {
		params.put("contentid", contentId);
		params.put("oper_type", operType.toString());
	}

	@Override
	protected String getMethodName() {
		return "ReportStatus";
	}

	@Override
	public ReportStatusData getModel() {
		return data;
	}
}
