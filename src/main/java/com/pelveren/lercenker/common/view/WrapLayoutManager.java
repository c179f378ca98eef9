/*
 * Lays out a RecyclerView list as LinearLayoutManager does, but catches any
 * IndexOutOfBoundsException thrown by the layout pass and logs it instead of letting it propagate
 * to the caller.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;

/**
 * A LinearLayoutManager for lists inside dialogs, whose data can change while a layout runs.
 */
public class WrapLayoutManager extends LinearLayoutManager {
    public WrapLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is swallowed here, so this layout pass simply ends early.
            Logger.t("WrapLayoutManager").e("inconsistency while laying out: %s", e);
        }
    }
}
