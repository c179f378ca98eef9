/*
 * Glide configuration picked up through the annotation: remote source loads run on a single-thread
 * executor, one at a time, and Glide logs at verbose level.
 */
package com.pelveren.lercenker.main.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {
    private static final String DEFAULT_SOURCE_EXECUTOR_NAME = "source";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        //设置线程池
        builder.setSourceExecutor(GlideExecutor.newSourceExecutor(1, DEFAULT_SOURCE_EXECUTOR_NAME, GlideExecutor.UncaughtThrowableStrategy.DEFAULT));
        builder.setLogLevel(Log.VERBOSE);
    }
}
