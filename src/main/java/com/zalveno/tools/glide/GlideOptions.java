/*
 * Request options whose chained setters return GlideOptions instead of RequestOptions, so a chain
 * that starts from one keeps the narrower type. Each override calls the superclass method and
 * casts its result. The cast holds because the superclass returns this object or, under autoClone,
 * a clone of it, and cloning keeps the runtime class. GlideRequests stores its default options as
 * this type.
 */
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

    @NonNull
    @CheckResult
    @Override
    public GlideOptions override(
        int overrideWidth,
        int overrideHeight) {
        // Sets the target size in pixels for decoding, taking precedence over the size measured
        // from the target view.
        return (GlideOptions) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions placeholder(
            @DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions priority(
            @NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> GlideOptions set(
            @NonNull Option<Y> option,
            @NonNull Y value) {
        // Stores value under option, replacing any earlier value for the same Option; the generic
        // Y ties the value's type to the option.
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions signature(
            @NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes cached results for the same
        // model miss.
        return (GlideOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions sizeMultiplier(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size, e.g. 0.5 on a 400x300 view loads at 200x150; the annotation
        // limits the value to 0 through 1.
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions skipMemoryCache(
            boolean skipMemoryCache) {
        // With true, results are neither read from nor written to the memory cache; the disk cache
        // still applies.
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions transform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions useAnimationPool(
            boolean theObject) {
        return (GlideOptions) super.useAnimationPool(theObject);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(
            @NonNull BaseRequestOptions<?> o) {
        // Copies the options set on o onto this object; values that o sets override existing ones,
        // and all others are kept.
        return (GlideOptions) super.apply(o);
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        // After this call, each further setter works on a fresh clone, so this instance stays
        // unchanged once it is shared.
        return (GlideOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @Override
    public GlideOptions clone() {
        // The cast holds since the copy keeps this object's runtime class.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions decode(
            @NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions diskCacheStrategy(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions downsample(
            @NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions error(
            @DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions format(
            @NonNull DecodeFormat theClass) {
        // This is the same option the app module sets as the default decode format; setting it
        // here overrides that default for these options.
        return (GlideOptions) super.format(theClass);
    }

    @NonNull
    @Override
    public GlideOptions optionalCenterCrop() {
        // Optional transformations apply only to resource types that have a matching
        // transformation and skip the others, rather than failing.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }
}
