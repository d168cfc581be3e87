package com.zalveno.tvui;

public final class BuildConfig {
}
