package com.pelveren.lercenker.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.cloud.ota.IDownloadListener;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.SoftwareType;
import com.pelveren.cloud.ota.entity.OtaDownloadTask;
import com.pelveren.lercenker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The firmware downloads of OtaDownloadDialog: starts the tasks it is given, shows their progress
 * (from OtaCloudManager's download listener) and tells when all have ended.
 */
public class OtaDownloadListAdapter extends RecyclerView.Adapter<OtaDownloadListAdapter.ViewHolder>
        implements IDownloadListener {

    private static final String TAG = "OtaDownloadListAdapter";

    public interface OnCompleteListener {
        void onComplete(boolean isError);
    }

    private final Context mContext;
    private final List<OtaDownloadTask> mData = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCompleteListener mOnCompleteListener;
    private boolean mCompleteReported = false;
    // types the manager reported ended: complete (the file matches its MD5) or failed
    private final List<Integer> mCompletedTypes = new ArrayList<>();
    private final List<Integer> mFailedTypes = new ArrayList<>();

    public OtaDownloadListAdapter(Context context) {
        mContext = context;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    /**
     * Takes a copy of the list and starts the tasks not started yet.
     */
    public void setData(List<OtaDownloadTask> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mCompleteReported = false;
        mCompletedTypes.clear();
        mFailedTypes.clear();
        OtaCloudManager.getInstance().setDownloadListener(this);
        for (OtaDownloadTask otaTask : mData) {
            Task task = otaTask.getTask();
            if (task != null && task.getState() == Task.STATE_IDLE) {
                task.start();
            } else if (task != null && task.getState() == Task.STATE_SUCCESS) {
                mCompletedTypes.add(otaTask.getType());
            }
        }
    }

    /**
     * Cancels every task (their partial files go); clearRecord also empties the list.
     */
    public void cancelAll(boolean clearRecord) {
        for (OtaDownloadTask otaTask : mData) {
            if (otaTask.getTask() != null) {
                otaTask.getTask().cancel();
            }
        }
        if (clearRecord) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download_ota, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OtaDownloadTask otaTask = mData.get(position);
        Task task = otaTask.getTask();
        holder.name.setText(task.getName());
        holder.type.setText(otaTask.getType() == SoftwareType.LINK_SOFTWARE_EDOG
                ? R.string.ota_type_edog : R.string.ota_type_fw);
        int percent = task.getState() == Task.STATE_SUCCESS ? 100
                : task.getTotal() > 0 ? (int) (task.getCurrent() * 100 / task.getTotal()) : 0;
        holder.progress.setProgress(percent);
        holder.percent.setText(percent + "%");
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void refresh(int downloadType) {
        mHandler.post(() -> {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getType() == downloadType) {
                    notifyItemChanged(i);
                }
            }
            checkComplete();
        });
    }

    private void checkComplete() {
        if (mData.isEmpty() || mCompleteReported) {
            return;
        }
        boolean isError = false;
        for (OtaDownloadTask otaTask : mData) {
            Task task = otaTask.getTask();
            int type = otaTask.getType();
            // a downloaded file counts once the manager has checked it
            if (!task.isFinished() || task.getState() == Task.STATE_SUCCESS
                    && !mCompletedTypes.contains(type) && !mFailedTypes.contains(type)) {
                return;
            }
            isError |= task.getState() != Task.STATE_SUCCESS || mFailedTypes.contains(type);
        }
        mCompleteReported = true;
        if (mOnCompleteListener != null) {
            mOnCompleteListener.onComplete(isError);
        }
    }

    @Override
    public void onStart(int downloadType) {
        refresh(downloadType);
    }

    @Override
    public void onProgress(int downloadType, long progress, long max) {
        refresh(downloadType);
    }

    @Override
    public void onPause(int downloadType) {
        refresh(downloadType);
    }

    @Override
    public void onCancel(int downloadType) {
        refresh(downloadType);
    }

    @Override
    public void onComplete(int downloadType, String fileString) {
        Logger.t(TAG).d("ota download complete: %s", fileString);
        mHandler.post(() -> mCompletedTypes.add(downloadType));
        refresh(downloadType);
    }

    @Override
    public void onFailure(int downloadType, Throwable error) {
        Logger.t(TAG).e("ota download failed: %s", error);
        mHandler.post(() -> mFailedTypes.add(downloadType));
        refresh(downloadType);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView type;
        final ProgressBar progress;
        final TextView percent;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_ota_name);
            type = itemView.findViewById(R.id.item_ota_type);
            progress = itemView.findViewById(R.id.item_ota_progress);
            percent = itemView.findViewById(R.id.item_ota_percent);
        }
    }
}
