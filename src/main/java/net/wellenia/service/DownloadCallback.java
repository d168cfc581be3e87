/*
 * A single callback: 0 to 100 are percentages, and -1 marks a failure.
 */
package net.wellenia.service;

/**
 * Told the progress of an app's download, 0 to 100, or NETWORK_DISCONNECTED when it failed.
 */
public interface DownloadCallback {
	int NETWORK_DISCONNECTED = -1;

	void onProgress(int progress);
}
