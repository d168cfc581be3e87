/*
 * Supplies the base URL, terminal id, site id and encryption flag that the protocol classes read.
 */
package com.zalveno.appbase.prj.upm.protocol;

public interface IUpmProtocolConfig {
	
	boolean isEncryptionDisabled();
	//设备号
	String getTvId();
	//站点号
	String getSiteId();
	//协议地址
	String getBaseUrl();
	
}
