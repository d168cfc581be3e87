/*
 * Lets a request accept a user key through a chainable setter.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

public interface IRequreUserKey {
	/** 设置UserKey */
	IProtocol setUserKey(String userKey);
}
