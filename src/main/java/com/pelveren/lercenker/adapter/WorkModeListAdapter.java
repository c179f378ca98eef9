/*
 * Shows a list of work modes as a carousel of labels, each naming only its top mode as photo or
 * video. The mode list is set and read from outside, and taps are reported to an optional
 * listener. setWorkModeList swaps the list without notifying the RecyclerView.
 */
package com.pelveren.lercenker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.WorkMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's mode carousel: one label a work mode (video or photo).
 */
public class WorkModeListAdapter extends RecyclerView.Adapter<WorkModeListAdapter.ViewHolder> {

    private List<WorkMode> mWorkModeList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Never null; empty until setWorkModeList.
     */
    public List<WorkMode> getWorkModeList() {
        return mWorkModeList;
    }

    public void setWorkModeList(List<WorkMode> workModeList) {
        // The caller's list is kept as given, not copied, so later changes to it show here; null
        // becomes an empty list so getItemCount never fails.
        mWorkModeList = workModeList == null ? new ArrayList<>() : workModeList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_work_mode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WorkMode mode = mWorkModeList.get(position);
        // A sub mode is labelled by its parent, a top mode by itself. For example, parent -1 with
        // mode 5 gives top 5 and a video label. Only a top value of 0 gives the photo label.
        int top = mode.getParent() == -1 ? mode.getMode() : mode.getParent();
        holder.label.setText(top == 0 ? R.string.preview_work_mode_photo : R.string.preview_work_mode_video);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, because items may have
            // moved since. NO_POSITION means the holder is no longer tied to an item.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(pos, mWorkModeList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWorkModeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The inflated item_work_mode layout must contain a view with id work_mode_label, or
            // label is null.
            label = itemView.findViewById(R.id.work_mode_label);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, WorkMode mode);
    }
}
