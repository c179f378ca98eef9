package com.pelveren.lercenker.main.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.c;

import unnamed.e6;
import unnamed.e60;
import unnamed.h60;

@h60
public class GlideModule extends e6 {
    /**
     * Passed below as the name for the executor.
     */
    private static final String DEFAULT_SOURCE_EXECUTOR_NAME = "source";

    @Override
    public void applyOptions(@NonNull Context context, @NonNull c builder) {
        // The superclass options are applied first; the two builder calls below run after them.
        super.applyOptions(context, builder);
        //设置线程池
        builder.v(e60.h(1, DEFAULT_SOURCE_EXECUTOR_NAME, e60.b.d));
        builder.o(2);
    }
}
