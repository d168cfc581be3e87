package com.zalveno.playerbase;

public final class BuildConfig {
    public BuildConfig() {
    }
}
