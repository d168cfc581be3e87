package com.zalveno.tools.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point for obtaining the Glide instance and {@link GlideRequests}.
 *
 * @see GlideOptions
 */
public final class GlideApp {

    /**
     * Private so the class is used only through its static methods.
     */
    private GlideApp() {
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.c(context);
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity) {
        // Each cast assumes the returned manager is a GlideRequests; any other type fails with
        // ClassCastException at runtime.
        return (GlideRequests) Glide.t(activity);
    }

    @NonNull
    public static GlideRequests withContext(@NonNull Context context) {
        return (GlideRequests) Glide.u(context);
    }

    @NonNull
    public static GlideRequests withView(@NonNull View view) {
        return (GlideRequests) Glide.v(view);
    }

    @NonNull
    public static GlideRequests withFragmentActivity(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.w(fragmentActivity);
    }
}
