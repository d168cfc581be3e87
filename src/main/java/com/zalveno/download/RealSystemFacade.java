/*
 * Gives SystemFacade's calls their direct platform effect: the wall clock and an immediate
 * Thread.start.
 */
package com.zalveno.download;

import android.content.Context;

public class RealSystemFacade implements SystemFacade {

	public RealSystemFacade(Context context) {
	}

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public void startThread(Thread thread) {
		thread.start();
	}
}
