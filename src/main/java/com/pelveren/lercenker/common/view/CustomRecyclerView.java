/*
 * A RecyclerView with only the two-argument constructor, so it can be inflated from an XML layout
 * but not created in code from a context alone.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The file list's RecyclerView.
 */
public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
