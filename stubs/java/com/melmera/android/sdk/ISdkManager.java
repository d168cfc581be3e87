package com.melmera.android.sdk;

/**
 * Stand-in for the melmera P2P SDK's manager contract (the SDK's own class, absent from the tree),
 * written from SdkManager: start the core for a customer id, and release it.
 */
public interface ISdkManager {

    void init(int customerId);

    void release();
}
