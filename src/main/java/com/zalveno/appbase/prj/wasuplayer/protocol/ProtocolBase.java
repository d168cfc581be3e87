package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.Map;

public abstract class ProtocolBase extends Protocol{
	private IProtocolConfig config = new ProtocolConfigDefault();
	
	/**
	 * Passes a null Context to Protocol, so subclasses must not depend on one.
	 */
	protected ProtocolBase() {
		super((Context) null);
	}

	protected IProtocolConfig getConfig() {
		return config;
	}
	
	@Override
	public String getRequestUrl() {
		return null;
	}

	@Override
	public Map<String, String> getCustomHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getRequestParams() {
		return null;
	}

	@Override
	public byte[] getCustomBody() {
		return null;
	}
	
	/**
	 * Defaults to 0 for the data type and request type; subclasses override these where they
	 * need another value.
	 */
	@Override
	public int getDataType() {
		return 0;
	}
	
	@Override
	public int getRequestType() {
		return 0;
	}
}
