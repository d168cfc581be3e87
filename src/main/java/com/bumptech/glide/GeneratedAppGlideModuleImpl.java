/*
 * Connects Glide's startup to the app's module. Every option and registry call is forwarded to one
 * BylGlideModule made in the constructor, and Glide asks this class for the factory of its request
 * managers. The class has to sit in Glide's own package, because getRequestManagerFactory is
 * package-private and can only be overridden from there.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.zalveno.tools.glide.BylGlideModule;
import com.zalveno.tools.glide.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide looks up by this name at start: it applies the app's BylGlideModule and makes
 * Glide build GlideRequests, so GlideApp.with returns them. Glide's annotation processor writes
 * this class in a build that runs it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BylGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new BylGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No module found by manifest parsing is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's build signature, so Glide calls the
        // GlideRequests constructor once for each request manager it creates.
        return GlideRequests::new;
    }
}
