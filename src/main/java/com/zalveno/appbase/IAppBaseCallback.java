package com.zalveno.appbase;

/**
 * The outcome of a protocol, delivered on the handler's thread.
 */
public interface IAppBaseCallback {
    /** The response arrived and its model accepted it. */
    void onProtocolSucceed(IProtocol protocol);

    /** The response arrived but its model rejected it. */
    void onProtocolFailed(IProtocol protocol);

    /** The request failed: no connection, a timeout or an HTTP error. */
    void onHttpFailed(IProtocol protocol);
}
