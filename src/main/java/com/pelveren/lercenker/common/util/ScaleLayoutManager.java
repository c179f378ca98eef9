/*
 * Lays out a RecyclerView's items in one row or column as a LinearLayoutManager does, then
 * rescales each attached child after every completed layout and every scroll step, so items shrink
 * as they move away from the middle. A private item decoration adds half of itemSpace on each side
 * of an item and pads the first and last items so they can sit in the middle. The decoration is
 * added on attach only when the RecyclerView has no decoration yet. scrollToPosition uses the
 * first attached child's size to compute a centring offset. getCurrentPosition picks the child
 * whose decorated centre is closest to the middle.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A carousel: items are itemSpace apart, the first and last can reach the centre, and items shrink
 * the further they are from the centre. Scrolling by the user can be switched off.
 */
public class ScaleLayoutManager extends LinearLayoutManager {

    /**
     * Scale of an item whose centre is one full step (its size plus itemSpace) or more from the
     * middle; nearer items scale linearly between this and 1.
     */
    private static final float MIN_SCALE = 0.75f;

    private final int mItemSpace;
    /**
     * When false, both canScroll methods report false, so the RecyclerView ignores user drags in
     * either direction.
     */
    private boolean mScrollable = true;

    public ScaleLayoutManager(Context context, int itemSpace, int orientation) {
        super(context, orientation, false);
        mItemSpace = itemSpace;
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollable && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollable && super.canScrollVertically();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The check keeps a re-attach from stacking a second spacing decoration; if some other
        // decoration is already present, this one is not added.
        if (view.getItemDecorationCount() == 0) {
            view.addItemDecoration(new SpaceDecoration());
        }
    }

    /**
     * Scrolls the item at position to the centre; a negative position does nothing.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        // The first attached child's size stands in for the target's size; with no children the
        // size is 0 and the offset is half the view.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        int size = child == null ? 0 : (getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight());
        int total = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        // Example: a width of 1080 and a child of 600 give an offset of 240, so the item's start
        // lands 240 px in and its centre at 540.
        scrollToPositionWithOffset(position, Math.max(0, (total - size) / 2));
    }

    /**
     * The adapter position of the item nearest the centre, 0 when there is none.
     */
    public int getCurrentPosition() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        int centre = getCentre();
        // Only a strictly smaller distance replaces the best, so on a tie the earlier child wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(childCentre(child) - centre);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        return nearest == null ? 0 : getPosition(nearest);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Children have their final positions only once layout completes, so scaling has to happen
        // here as well as after each scroll.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private int getCentre() {
        return getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
    }

    private int childCentre(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
    }

    private void scaleChildren() {
        int centre = getCentre();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
            // Example: size 600 and itemSpace 40 make one step 640; a centre 320 px off gives a
            // ratio of 0.5 and a scale of 0.875, and 640 px or more clamps to 0.75. An unmeasured
            // child (size 0) keeps full scale.
            float ratio = size == 0 ? 0 : Math.min(1f, Math.abs(childCentre(child) - centre) / (float) (size + mItemSpace));
            float scale = 1f - (1f - MIN_SCALE) * ratio;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    /**
     * Half the space on each side of an item; the first and last items get enough room to reach
     * the centre (items have a fixed size in their layout).
     */
    private class SpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            boolean horizontal = getOrientation() == HORIZONTAL;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int itemSize = horizontal ? lp.width : lp.height;
            int total = horizontal ? parent.getWidth() : parent.getHeight();
            // Only a fixed size in the layout params is positive (MATCH_PARENT and WRAP_CONTENT
            // are negative), so other items fall back to half the space. Example: parent 1080 and
            // item 600 give an edge of 240.
            int edge = itemSize > 0 ? Math.max(mItemSpace / 2, (total - itemSize) / 2) : mItemSpace / 2;
            int position = parent.getChildAdapterPosition(view);
            // With a single item, both its start and its end get the edge padding; a view with no
            // adapter position (-1) gets half spaces on both sides.
            int start = position == 0 ? edge : mItemSpace / 2;
            int end = position == state.getItemCount() - 1 ? edge : mItemSpace / 2;
            if (horizontal) {
                outRect.set(start, 0, end, 0);
            } else {
                outRect.set(0, start, 0, end);
            }
        }
    }
}
