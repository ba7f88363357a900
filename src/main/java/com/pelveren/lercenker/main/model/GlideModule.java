/*
 * Annotated Glide module that sets app-wide options when Glide is built: a disk cache in the app's
 * internal cache directory at Glide's default size, and verbose logging.
 */
package com.pelveren.lercenker.main.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * sourceKey is the name of the disk cache folder below.
 */
@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {

    private static final String sourceKey = "source";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // Because the cache sits under the internal cache directory, the system may clear it when
        // storage runs low.
        builder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, sourceKey, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)
        );
        builder.setLogLevel(Log.VERBOSE);
    }
}
