/*
 * Configures the Glide singleton as it is built: the memory cache holds about two screens of
 * pixels, the disk cache gets ten times that byte count, and devices below the heap threshold
 * default to RGB_565 decoding.
 */
package com.zalveno.tools.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.utils.AppUtils;

@GlideModule
public class BylGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
        // The disk size is derived from the memory size in bytes, e.g. a 30 MB memory cache gives
        // a 300 MB disk cache in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, defaultMemoryCacheSize * 10));

        // Devices with a small heap decode images as RGB_565 to save memory
        DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
        if (AppUtils.getHeapSize() < 256) {
            decodeFormat = DecodeFormat.PREFER_RGB_565;
        }
        // This only sets the default, so a request that calls format() itself overrides it.
        builder.setDefaultRequestOptions(new RequestOptions().format(decodeFormat));

        super.applyOptions(context, builder);
    }
}
