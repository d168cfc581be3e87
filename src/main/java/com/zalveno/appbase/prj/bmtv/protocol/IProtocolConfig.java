/*
 * Gives the client ID, server address and app key as plain strings.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

//ProtocolBase类所需要的接口
public interface IProtocolConfig {
	String getClientId();

	String getServerUrl();

	String getAppKey();
}
