/*
 * Lets a request accept a device id through a chainable setter.
 */
package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

public interface IRequreDeviceId {
	/** 设置设备ID */
	IProtocol setDeviceId(String id);
}
