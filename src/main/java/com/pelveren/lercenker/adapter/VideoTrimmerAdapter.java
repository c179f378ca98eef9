/*
 * Shows video frames as a horizontal strip of fixed-width cells, one bitmap per cell in the order
 * they were added. Bitmaps are appended one at a time, possibly from another thread, into a
 * synchronized list, and clearBitmaps recycles and empties them. Neither method notifies the
 * RecyclerView, so the strip changes only when the adapter is notified.
 */
package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The trim screen's frame strip: one thumbnail a second, each 1/60 of the screen wide.
 * addBitmaps may be called from the extractor's thread.
 */
public class VideoTrimmerAdapter extends RecyclerView.Adapter<VideoTrimmerAdapter.TrimmerViewHolder> {
    private final List<Bitmap> mBitmaps = Collections.synchronizedList(new ArrayList<>());
    private final int mItemWidth;

    public VideoTrimmerAdapter(Context context) {
        // Integer division, so a 1080-pixel-wide screen gives cells 18 px wide.
        mItemWidth = context.getResources().getDisplayMetrics().widthPixels / 60;
    }

    public void addBitmaps(Bitmap bitmap) {
        mBitmaps.add(bitmap);
    }

    public void clearBitmaps() {
        // Iterating a synchronized list needs its lock held; without it, an add from another
        // thread during the loop could throw ConcurrentModificationException.
        synchronized (mBitmaps) {
            for (Bitmap bitmap : mBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmaps.clear();
        }
    }

    @NonNull
    @Override
    public TrimmerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // FIT_XY stretches each frame to the cell's width and the parent's full height, ignoring
        // its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new TrimmerViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull TrimmerViewHolder holder, int position) {
        // The size check covers a position left over after the list was emptied; a missing or
        // recycled bitmap shows an empty cell.
        Bitmap bitmap = position < mBitmaps.size() ? mBitmaps.get(position) : null;
        holder.image.setImageBitmap(bitmap != null && !bitmap.isRecycled() ? bitmap : null);
    }

    @Override
    public int getItemCount() {
        return mBitmaps.size();
    }

    static class TrimmerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        TrimmerViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            image = itemView;
        }
    }
}
