package com.zalveno.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A {@link com.bumptech.glide.RequestBuilder} for this app whose option methods
 * return {@link GlideRequest}.
 *
 * @see GlideOptions
 * @see GlideRequests
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as GlideRequests.f, can create
     * instances.
     */
    GlideRequest(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override delegates and casts, so option calls chain without losing the GlideRequest
     * type; a superclass result of another class throws ClassCastException.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> i0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.i0(requestListener);
    }

    /**
     * Takes BaseRequestOptions, so both RequestOptions and GlideOptions can be applied.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a(
            @NonNull BaseRequestOptions<?> requestOptions) {
        return (GlideRequest<TranscodeType>) super.a(requestOptions);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> e(
            @NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.e(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> f(
            @NonNull DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.f(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> h(
            @NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequest<TranscodeType>) super.h(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> i(
            @DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.i(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> v0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.v0(requestListener);
    }

    /**
     * Resource ids may be drawable or raw and may be null; the annotations are lint checks only.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> w0(
            @DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.w0(resourceId);
    }

    /**
     * The model may be null; no null check happens here before delegating.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> x0(
            @Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.x0(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> y0(
            @Nullable String string) {
        return (GlideRequest<TranscodeType>) super.y0(string);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> N() {
        return (GlideRequest<TranscodeType>) super.N();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> O() {
        return (GlideRequest<TranscodeType>) super.O();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest<TranscodeType>) super.P();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> Q() {
        return (GlideRequest<TranscodeType>) super.Q();
    }

    /**
     * Width and height pass through unchecked here.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> T(int overrideWidth, int overrideHeight) {
        return (GlideRequest<TranscodeType>) super.T(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> U(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.U(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> V(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.V(priority);
    }

    /**
     * Y binds the value to the option's type, so a mismatched pair fails at compile time.
     */
    @NonNull
    @CheckResult
    @Override
    public <Y> GlideRequest<TranscodeType> Z(@NonNull Option<Y> option, @NonNull
            Y value) {
        return (GlideRequest<TranscodeType>) super.Z(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a0(@NonNull Key key) {
        return (GlideRequest<TranscodeType>) super.a0(key);
    }

    /**
     * The 0.0 to 1.0 range is enforced by lint only, not by this method.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> b0(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.b0(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c0(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.c0(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> d0(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.d0(transformation);
    }

    /**
     * The ? super bound accepts transition options written for any supertype of TranscodeType.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> D0(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.D0(transitionOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> h0(boolean theObject) {
        return (GlideRequest<TranscodeType>) super.h0(theObject);
    }
}
