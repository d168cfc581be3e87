/*
 * An interface over the system clock and thread start, which RealSystemFacade passes straight
 * through.
 */
package com.zalveno.download;

/**
 * The clock and thread start DownloadService and DownloadInfo go through.
 */
public interface SystemFacade {

	long currentTimeMillis();

	void startThread(Thread thread);
}
