package com.zalveno.tools.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * A {@link com.bumptech.glide.RequestManager} for this app that creates
 * {@link GlideRequest} instances and applies {@link GlideOptions}.
 *
 * @see GlideApp
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Stored options must be GlideOptions: a plain RequestOptions is merged into a new
     * GlideOptions via a(), while a GlideOptions is kept as is.
     */
    @Override
    protected void B(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.B(requestOptions);
        } else {
            super.B(new GlideOptions().a(requestOptions));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> f(@NonNull Class<ResourceType> resourceClass) {
        // Builds a GlideRequest directly; the casts in h(), i() and the methods below hold only if
        // the superclass routes its builders through this factory.
        return new GlideRequest<ResourceType>(
                this.a, this, resourceClass, this.b);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> h() {
        return (GlideRequest<Bitmap>) super.h();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> i() {
        return (GlideRequest<Drawable>) super.i();
    }

    /**
     * Not overrides: public names for inherited builders, with the result narrowed to
     * GlideRequest.
     */
    @NonNull
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.n();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.q();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.u(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadAny(@Nullable Object model) {
        // A null model is passed on unchanged.
        return (GlideRequest<Drawable>) super.v(model);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> w(@Nullable String string) {
        return (GlideRequest<Drawable>) super.w(string);
    }
}
