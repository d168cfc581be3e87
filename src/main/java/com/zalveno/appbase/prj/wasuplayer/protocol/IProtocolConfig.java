/*
 * Supplies the address that AdLinks requests through ProtocolBase's configuration.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

public interface IProtocolConfig {
	public String getUrl();
}
