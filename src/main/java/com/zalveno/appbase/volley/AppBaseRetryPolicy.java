/*
 * Volley retry policy that counts failed attempts against a fixed maximum and grows the timeout by
 * a multiplier after each failure; reset lets one request object be queued again with a fresh
 * count.
 */
package com.zalveno.appbase.volley;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * 应对重传策略
 * */
public class AppBaseRetryPolicy implements RetryPolicy {

	/** Current timeout in milliseconds. */
	private int currentTimeout;

	/** Current retry count. */
	private int retryCount;

	/** Multiplier to apply to the timeout. */
	private final float backoffMultiplier;

	/** Max number of retries. */
	private final int maxRetries;

	/**
	 * Construct a new retry policy.
	 * 
	 * @param initialTimeout
	 *            超时时间
	 * @param maxNumRetries
	 *            重传次数
	 * @param backoffMultiplier
	 *            超时上升倍数
	 */
	public AppBaseRetryPolicy(int initialTimeout, int maxNumRetries,
			float backoffMultiplier) {
		this.currentTimeout = initialTimeout;
		this.maxRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}


	public AppBaseRetryPolicy() {
		this(2500, 1, 1f);
	}


	/**
	 * Returns the current timeout.
	 */
	@Override
	public int getCurrentTimeout() {
		return currentTimeout;
	}

	/**
	 * Returns the current retry count.
	 */
	@Override
	public int getCurrentRetryCount() {
		return retryCount;
	}

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	protected boolean hasAttemptRemaining() {
		return retryCount < maxRetries;
	}

	/**
	 * Prepares for the next retry by applying a backoff to the timeout.
	 * 
	 * @param error
	 *            The error code of the last attempt.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		retryCount++;
		// With a multiplier of 0, 10000 ms stays 10000; with 1, successive retries wait 20000 and
		// then 40000. reset does not undo this growth.
		currentTimeout += (currentTimeout * backoffMultiplier);
		// Checked after incrementing, so maxRetries is the total number of sends: with 3, the
		// third failure makes the count 3 and rethrows; with 0 or 1, the first failure ends the
		// request.
		if (!hasAttemptRemaining()) {
			throw error;
		}
	}
	
	public void reset() {
		retryCount = 0;
	}
}
