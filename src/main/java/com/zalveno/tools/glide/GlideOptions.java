package com.zalveno.tools.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideOptions extends RequestOptions {

    /**
     * Every override here only calls the superclass and casts, so chained calls keep the
     * GlideOptions type. A returned object of another class fails the cast with
     * ClassCastException.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions T(
        int overrideWidth,
        int overrideHeight) {
        return (GlideOptions) super.T(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions U(
            @DrawableRes int resourceId) {
        return (GlideOptions) super.U(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions V(
            @NonNull Priority priority) {
        return (GlideOptions) super.V(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions Z(
            @NonNull Option<Y> option,
            @NonNull Y value) {
        return (GlideOptions) super.Z(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions a0(
            @NonNull Key key) {
        return (GlideOptions) super.a0(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions b0(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.b0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions c0(
            boolean skipMemoryCache) {
        return (GlideOptions) super.c0(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions d0(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.d0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions h0(
            boolean theObject) {
        return (GlideOptions) super.h0(theObject);
    }

    /**
     * Accepts any options type; GlideRequests uses it to copy a plain RequestOptions into a new
     * GlideOptions.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions a(
            @NonNull BaseRequestOptions<?> o) {
        return (GlideOptions) super.a(o);
    }

    @NonNull
    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @CheckResult
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions e(
            @NonNull Class<?> resourceClass) {
        return (GlideOptions) super.e(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions f(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.f(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions h(
            @NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.h(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions i(
            @DrawableRes int resourceId) {
        return (GlideOptions) super.i(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions j(
            @NonNull DecodeFormat theClass) {
        return (GlideOptions) super.j(theClass);
    }

    @NonNull
    @Override
    public GlideOptions N() {
        return (GlideOptions) super.N();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions P() {
        return (GlideOptions) super.P();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions Q() {
        return (GlideOptions) super.Q();
    }
}
