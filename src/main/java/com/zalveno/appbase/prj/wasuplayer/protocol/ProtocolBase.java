package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.Map;

public abstract class ProtocolBase extends Protocol{
	private IProtocolConfig config;
	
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
	public Map<String, String> getHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public byte[] getBody() {
		return null;
	}
	
	/**
	 * Defaults to 0 for the response type and request mode; subclasses override these where they
	 * need another value.
	 */
	@Override
	public int getResponseType() {
		return 0;
	}
	
	@Override
	public int getRequestMode() {
		return 0;
	}
}
