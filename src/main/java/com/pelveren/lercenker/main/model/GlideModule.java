package com.pelveren.lercenker.main.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

import unnamed.AppGlideModuleBase;
import unnamed.DiskCacheKeys;
import unnamed.GlideModuleMarker;

/**
 * sourceKey is the name passed to the disk cache key below.
 */
@GlideModuleMarker
public class GlideModule extends AppGlideModuleBase {

    private static final String sourceKey = "source";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // The base options are applied first so the settings below override them.
        super.applyOptions(context, builder);
        builder.v(
                DiskCacheKeys.createKey(1, sourceKey, DiskCacheKeys.Strategy.DEFAULT)
        );
        builder.o(2);
    }
}
