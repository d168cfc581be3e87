/*
 * A single-method callback through which an OEM action returns its answer.
 */
package com.zalveno.appbase;

/**
 * The answer of an OEM action: what it notifies, its result code and its data.
 */
public interface ICommCallback {
    void onCallback(String notify, int result, Object data);
}
