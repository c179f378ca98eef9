package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.TaskListener;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download dialog's rows: name, size and progress of each task. Tapping a paused or failed row
 * starts it again, where it stopped.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    private static final String TAG = "DownloadListAdapter";

    public interface OnCompleteListener {
        /**
         * Called once every task has ended.
         *
         * @param hasError false when every file was downloaded; true after a failure or cancel
         */
        void onComplete(boolean hasError);
    }

    private final Context mContext;
    private List<DownloadTask> mData = new ArrayList<>();
    private OnCompleteListener mOnCompleteListener;
    private boolean mCompleteNotified;

    public DownloadListAdapter(Context context) {
        mContext = context;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    public void setData(List<DownloadTask> data) {
        mData = data == null ? new ArrayList<>() : data;
        mCompleteNotified = false;
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).getTask().setListener(new RowListener(mData.get(i)));
        }
    }

    public void startAll() {
        mCompleteNotified = false;
        for (DownloadTask item : mData) {
            item.getTask().start();
        }
    }

    public void pauseAll() {
        for (DownloadTask item : mData) {
            item.getTask().pause();
        }
    }

    /**
     * @param clearRecord true: cancel and delete the partial files; false: stop, keeping the
     *                    partial files to resume from later
     */
    public void cancelAll(boolean clearRecord) {
        for (DownloadTask item : mData) {
            if (clearRecord) {
                item.getTask().cancel();
            } else {
                item.getTask().pause();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadTask item = mData.get(position);
        Task task = item.getTask();
        holder.name.setText(task.getName());
        long size = parseSize(item.getSize(), task.getTotal());
        holder.size.setText(size > 0 ? FileUtil.formatSize(size) : "");
        holder.progress.setProgress(size > 0 ? (int) (task.getCurrent() * 100 / size) : 0);
        holder.state.setText(stateText(task.getState()));
        holder.itemView.setOnClickListener(v -> {
            if (task.getState() == Task.STATE_PAUSED || task.getState() == Task.STATE_FAILED) {
                mCompleteNotified = false;
                task.start();
            }
        });
    }

    private static long parseSize(String size, long total) {
        if (total > 0) {
            return total;
        }
        try {
            return TextUtils.isEmpty(size) ? -1 : Long.parseLong(size);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int stateText(int state) {
        switch (state) {
            case Task.STATE_PAUSED:
                return R.string.download_state_paused;
            case Task.STATE_SUCCESS:
                return R.string.download_state_done;
            case Task.STATE_FAILED:
                return R.string.download_state_failed;
            case Task.STATE_CANCELED:
                return R.string.download_state_canceled;
            default:
                return R.string.download_state_running;
        }
    }

    private void onTaskChanged(DownloadTask item) {
        int index = mData.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    private void checkComplete() {
        if (mCompleteNotified || mData.isEmpty()) {
            return;
        }
        boolean hasError = false;
        for (DownloadTask item : mData) {
            Task task = item.getTask();
            if (!task.isFinished()) {
                return;
            }
            hasError |= task.getState() != Task.STATE_SUCCESS;
        }
        mCompleteNotified = true;
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete(hasError);
        }
    }

    private class RowListener implements TaskListener {
        private final DownloadTask mItem;

        RowListener(DownloadTask item) {
            mItem = item;
        }

        @Override
        public void onStart() {
            onTaskChanged(mItem);
        }

        @Override
        public void onProgress(long current, long total) {
            onTaskChanged(mItem);
        }

        @Override
        public void onPause() {
            onTaskChanged(mItem);
        }

        @Override
        public void onCancel() {
            onTaskChanged(mItem);
            checkComplete();
        }

        @Override
        public void onSuccess() {
            // the task has renamed its file to the final name: let the gallery know it
            FileUtil.scannerMediaFile(mContext, new File(mItem.getTask().getSavePath()));
            onTaskChanged(mItem);
            checkComplete();
        }

        @Override
        public void onFailure(Throwable throwable) {
            Logger.t(TAG).e("download %s failed: %s", mItem.getTask().getName(), throwable);
            onTaskChanged(mItem);
            checkComplete();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView state;
        final ProgressBar progress;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_download_item_name);
            size = itemView.findViewById(R.id.tv_download_item_size);
            state = itemView.findViewById(R.id.tv_download_item_state);
            progress = itemView.findViewById(R.id.pb_download_item_progress);
        }
    }
}
