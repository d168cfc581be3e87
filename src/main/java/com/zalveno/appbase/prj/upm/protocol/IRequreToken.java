/*
 * Lets a request accept a token through a chainable setter.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

public interface IRequreToken {
	
	/** 设置Token */
	IProtocol setToken(String uid);
	
}
