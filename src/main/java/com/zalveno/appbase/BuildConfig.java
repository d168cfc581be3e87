package com.zalveno.appbase;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    /** The system's trust store serves HTTPS; false loads the BKS store R.raw.truststore. */
    public static final Boolean USE_DEFAULT_TRUST_STORE = Boolean.TRUE;
}
