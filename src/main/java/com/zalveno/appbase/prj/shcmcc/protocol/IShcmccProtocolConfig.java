/*
 * Supplies the base URL that shcmcc requests are sent to.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

public interface IShcmccProtocolConfig {

	public String getBaseUrl();

}
