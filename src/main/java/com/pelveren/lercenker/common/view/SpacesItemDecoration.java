/*
 * Adds a left gap of space pixels before the first adapter item. A matching right gap is added
 * after the last item only when thumbnailsCount exceeds 60; every other item gets zero offsets.
 */
package com.pelveren.lercenker.common.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int thumbnailsCount;

    public SpacesItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        if (index == 0) {
            outRect.left = space;
            outRect.right = 0;
        } else if (thumbnailsCount > 60 && index == (thumbnailsCount - 1)) {
            outRect.left = 0;
            outRect.right = space;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }

    }
}
