package com.zalveno.qdguanghan;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
